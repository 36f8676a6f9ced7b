/*
 * Hosts the auth container screen as a single, non-swipeable ViewPager2 page. The activity
 * registers itself with ActivityHelper for its lifetime. It creates one Facebook CallbackManager
 * in onCreate, shares it with the QuickLoginHelper it builds, and forwards every activity result
 * to that manager. Going back only finishes this activity.
 */
package vn.garritia.sdk.ui.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.facebook.CallbackManager;

import java.util.Collections;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.data.model.GoogleOAuthManager;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.helpers.QuickLoginHelper;
import vn.garritia.sdk.ui.auth.adapter.AuthContainerAdapter;
import vn.garritia.sdk.ui.auth.presenter.AuthContainerPresenter;
import vn.garritia.sdk.ui.auth.view.AuthContainerView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.utils.Utils;

public class AuthContainerActivity extends BaseActivity<AuthContainerPresenter, AuthContainerView> {
    /**
     * Built in onCreate from this activity and the same callbackManager that receives activity
     * results.
     */
    public QuickLoginHelper quickLoginHelper;

    /**
     * Must be set before any activity result arrives; onCreate assigns it, and onActivityResult
     * dereferences it without a null check.
     */
    public CallbackManager callbackManager;

    public GoogleOAuthManager googleOAuthManager;

    @Override
    protected AuthContainerPresenter providePresenter() {
        return new AuthContainerPresenter();
    }

    private void initBackButton() {
        LinearLayout backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(v -> onGoBack());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the Facebook manager so a login started through it can complete.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_container);
        // Paired with removeActivity in onDestroy, so the helper only holds this activity while it
        // is alive.
        ActivityHelper.addActivity(this);
        ViewPager2 viewPager = findViewById(R.id.main_container);

        AuthContainerAdapter adapter = new AuthContainerAdapter(this, Collections.singletonList("authContainer"));
        // Swiping is turned off; pages change only through code.
        viewPager.setUserInputEnabled(false);

        viewPager.setAdapter(adapter);

        CallbackManager callbackManager = CallbackManager.Factory.create();
        this.callbackManager = callbackManager;

        // The helper gets the same manager instance that onActivityResult forwards to.
        this.quickLoginHelper = QuickLoginHelper.getInstance(AuthContainerActivity.this, callbackManager);

        LinearLayout backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(v -> onGoBack());
        this.initBackButton();
        Utils.fitWindow(this.getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(this);
    }

    /**
     * Unlike the other auth screens, this only finishes the activity and returns to whatever lies
     * beneath it.
     */
    public void onGoBack() {
        finish();
    }
}
