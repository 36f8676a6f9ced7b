/*
 * Hosts the verification screen as the only page of a ViewPager2, passing the page the email it
 * received in the launching intent. The back button opens LoginActivity and closes this activity.
 * A timer stored in countDownTimer is cancelled in onDestroy.
 */
package vn.garritia.sdk.ui.auth.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.Collections;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.ui.auth.adapter.AuthVerifyAdapter;
import vn.garritia.sdk.ui.auth.presenter.AuthVerifyPresenter;
import vn.garritia.sdk.ui.auth.view.AuthVerifyView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.utils.Utils;

public class AuthVerifyActivity extends BaseActivity<AuthVerifyPresenter, AuthVerifyView> {

    /**
     * Public so the hosted page can keep its timer here; onDestroy cancels it when it is non-null.
     */
    public CountDownTimer countDownTimer;

    @Override
    protected AuthVerifyPresenter providePresenter() {
        return new AuthVerifyPresenter();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_container);
        ViewPager2 viewPager = findViewById(R.id.main_container);

        // This is null when the launching intent has no "email" extra, and the value is handed to
        // the adapter as-is.
        String email = getIntent().getStringExtra("email");

        AuthVerifyAdapter adapter = new AuthVerifyAdapter(this, Collections.singletonList("authVerify"), email);
        viewPager.setAdapter(adapter);

        LinearLayout backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(v -> onGoBack());
        Utils.fitWindow(this.getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running timer so it cannot fire after the activity is gone.
        if(this.countDownTimer != null){
            this.countDownTimer.cancel();
        }
    }

    /**
     * Opens LoginActivity and then finishes, replacing this screen instead of returning to the
     * previous one.
     */
    public void onGoBack(){
        Intent intent = new Intent(AuthVerifyActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
