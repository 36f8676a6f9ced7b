/*
 * Shows the account update screen as a single "updateAccount" page in a ViewPager2 and passes data
 * between that page and the rest of the app. Verification results reach the page through
 * onTaskComplete, which forwards to the listener registered with setFragmentListener, while
 * onActivityResult unpacks field, type and otp extras from a returned intent. Saving and restoring
 * state is delegated to a one-shot callback kept in CallbackSaveInstanceManager. Closing finishes
 * every tracked activity and deletes the stored email and password entries.
 */
package vn.garritia.sdk.ui.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.ui.account.adapter.UpdateAccountAdapter;
import vn.garritia.sdk.ui.account.fragment.UpdateAccountFragment;
import vn.garritia.sdk.ui.account.presenter.UpdateAccountPresenter;
import vn.garritia.sdk.ui.account.view.UpdateAccountView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.ui.listener.AccountVerifyCallback;
import vn.garritia.sdk.utils.CallbackSaveInstance;
import vn.garritia.sdk.utils.CallbackSaveInstanceManager;
import vn.garritia.sdk.utils.ResourceUtils;
import vn.garritia.sdk.utils.Utils;

public class UpdateAccountActivity extends BaseActivity<UpdateAccountPresenter, UpdateAccountView> implements AccountVerifyCallback {

    private AccountVerifyCallback fragmentListener;

    @Override
    protected UpdateAccountPresenter providePresenter() {
        return new UpdateAccountPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail);

        ActivityHelper.addActivity(this);

        ViewPager2 viewPager2 = findViewById(R.id.mcontainer);

        List<String> pages = Collections.singletonList("updateAccount");

        viewPager2.setAdapter(new UpdateAccountAdapter(this, pages));

        findViewById(R.id.btn_close).setOnClickListener(v -> {
            // All tracked activities are finished first, then the saved email and password entries
            // are removed from preferences.
            ActivityHelper.finishAllActivities();

            removeKey();
        });

        ImageView logoView = findViewById(R.id.logo);

        if(logoView != null) {
            logoView.setImageResource(ResourceUtils.getCompanyIcon());
        }

        Utils.fitWindow(this.getWindow());
    }


    private void removeKey() {
        // Uses the preferences held by the VS singleton instance, so the removal affects every
        // screen that reads these keys.
        PreferenceUtils pref = VS.Companion.getInstance().getPref();
        pref.remove("email");
        pref.remove("password");
        pref.remove("password_verify");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The callback is consumed on use: it is cleared after saving, so a later restore runs
        // only if a callback was registered again in between.
        CallbackSaveInstance callback = CallbackSaveInstanceManager.getCallback();
        if (callback != null) {
            callback.onSaveInstance(outState);
            CallbackSaveInstanceManager.clearCallback();
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore likewise clears the callback, so each registration serves a single save or
        // restore.
        CallbackSaveInstance callback = CallbackSaveInstanceManager.getCallback();
        if (callback != null) {
            callback.onRestoreInstance(savedInstanceState);
            CallbackSaveInstanceManager.clearCallback();
        }
    }

    @Override
    public void onTaskComplete(String field, String type, @Nullable String otp) {
        // Results arriving before the page registers a listener are dropped.
        if (fragmentListener != null) {
            fragmentListener.onTaskComplete(field, type, otp);
        }
    }

    public void setFragmentListener(AccountVerifyCallback listener) {
        this.fragmentListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data == null) return;

        // Any of these extras may be missing and is then passed on as null.
        String field = data.getStringExtra("field");
        String type = data.getStringExtra("type");
        String signature = data.getStringExtra("otp");
        
        UpdateAccountFragment updateAccountFragment = new UpdateAccountFragment();
        updateAccountFragment.handleResultFromActivity(field, type, signature);
    }
}
