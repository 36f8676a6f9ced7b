/*
 * Hosts the verification-success screen as the only page of a ViewPager2 in the shared dialog
 * container layout. The back button opens ForgotPassActivity and closes this activity.
 */
package vn.garritia.sdk.ui.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Collections;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.ui.auth.adapter.AuthVerifySuccessAdapter;
import vn.garritia.sdk.ui.auth.presenter.AuthVerifySuccessPresenter;
import vn.garritia.sdk.ui.auth.view.AuthVerifySuccessView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.utils.Utils;

public class AuthVerifySuccessActivity extends BaseActivity<AuthVerifySuccessPresenter, AuthVerifySuccessView> {
    @Override
    protected AuthVerifySuccessPresenter providePresenter() {
        return new AuthVerifySuccessPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_container);
        ViewPager2 viewPager = findViewById(R.id.main_container);
        // The single key gives the pager exactly one page.
        AuthVerifySuccessAdapter adapter = new AuthVerifySuccessAdapter(this, Collections.singletonList("authVerifySuccess"));
        viewPager.setAdapter(adapter);

        LinearLayout backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(v -> onGoBack());
        Utils.fitWindow(this.getWindow());
    }

    /**
     * Goes back to ForgotPassActivity rather than to LoginActivity, and finishes this activity so
     * it does not stay on the stack.
     */
    public void onGoBack(){
        Intent intent = new Intent(AuthVerifySuccessActivity.this, ForgotPassActivity.class);
        startActivity(intent);
        finish();
    }
}
