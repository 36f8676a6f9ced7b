/*
 * Hosts a single "customOtp" page in a ViewPager2 and relays OTP results to it. Results arrive two
 * ways: onTaskComplete forwards a string to whichever listener the page registered through
 * setFragmentListener, and onActivityResult pulls result_data from a returned intent and passes it
 * to the fragment tagged f0. The activity registers with ActivityHelper on create and unregisters
 * on destroy.
 */
package vn.garritia.sdk.ui.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.ui.account.adapter.CustomOtpAdapter;
import vn.garritia.sdk.ui.account.fragment.AccountVerificationFragment;
import vn.garritia.sdk.ui.account.fragment.CustomOtpFragment;
import vn.garritia.sdk.ui.account.presenter.CustomOtpPresenter;
import vn.garritia.sdk.ui.account.view.CustomOtpView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.ui.listener.CustomOtpCallback;
import vn.garritia.sdk.utils.Utils;

public class CustomOtpActivity extends BaseActivity<CustomOtpPresenter, CustomOtpView> implements CustomOtpCallback {

    /**
     * Set by the hosted page; it stays null until then, and results arriving earlier are dropped.
     */
    private CustomOtpCallback fragmentListener;

    @Override
    protected CustomOtpPresenter providePresenter() {
        return new CustomOtpPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_otp);
        ActivityHelper.addActivity(this);

        ViewPager2 viewPager2 = findViewById(R.id.mcontainer);
        // Keeps the pager out of the view state save and restore cycle, so it does not restore its
        // own saved state after recreation.
        viewPager2.setSaveEnabled(false);

        List<String> pages = Collections.singletonList("customOtp");

        viewPager2.setAdapter(new CustomOtpAdapter(this, pages));

        String activity = getIntent().getStringExtra("activity");

        if ("accountVerification".equals(activity)) {
            AccountVerificationFragment accountVerificationFragment = new AccountVerificationFragment();

            accountVerificationFragment.setCallback((msg, type, sign) -> {
                Log.i("DemoSdk", "ABC");
            });
        }

        Utils.fitWindow(this.getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(this);
    }

    @Override
    public void onTaskComplete(@Nullable String result) {
        // Forwarding is conditional: with no listener registered the result is discarded.
        if (fragmentListener != null) {
            fragmentListener.onTaskComplete(result);
        }
    }

    public void setFragmentListener(CustomOtpCallback listener) {
        this.fragmentListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without an intent carries nothing to read, so it is ignored whatever the
        // request or result code.
        if(data == null) return;

        String resultData = data.getStringExtra("result_data");
        // Null or empty results are ignored. If no fragment is tagged "f0", the result is
        // dropped.
        if (resultData != null && !resultData.isEmpty()) {
            // Lấy Fragment hiện tại từ FragmentManager
            CustomOtpFragment fragment = (CustomOtpFragment) getSupportFragmentManager().findFragmentByTag("f0");

            // The cast above assumes the f0 fragment is a CustomOtpFragment; a fragment of another
            // type under that tag would throw ClassCastException.
            if (fragment != null) {
                // Gọi hàm xử lý kết quả trong Fragment
                fragment.handleResultFromActivity(resultData);
            }
        }
    }
}
