/*
 * Hosts the change-password screen as the only page of a ViewPager2 inside the shared dialog
 * container layout. The back button, and onGoBack, open LoginActivity and close this activity. A
 * timer can be stored in countDownTimer, and onDestroy cancels it if one is set.
 */
package vn.garritia.sdk.ui.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Collections;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.ui.auth.adapter.AuthChangePassAdapter;
import vn.garritia.sdk.ui.auth.presenter.AuthChangePassPresenter;
import vn.garritia.sdk.ui.auth.view.AuthChangePassView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.utils.Utils;

public class AuthChangePassActivity extends BaseActivity<AuthChangePassPresenter, AuthChangePassView> {
    /**
     * Public so the hosted page can store its timer here. Cancelling it in onDestroy stops its
     * ticks from reaching a destroyed screen.
     */
    public CountDownTimer countDownTimer;

    @Override
    protected AuthChangePassPresenter providePresenter() {
        return new AuthChangePassPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_container);
        ViewPager2 viewPager = findViewById(R.id.main_container);
        // One key is passed in, so the pager has a single page.
        AuthChangePassAdapter adapter = new AuthChangePassAdapter(this, Collections.singletonList("authChangePass"));
        viewPager.setAdapter(adapter);

        LinearLayout backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(v -> onGoBack());
        Utils.fitWindow(this.getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(this.countDownTimer != null){
            this.countDownTimer.cancel();
        }
    }

    /**
     * Starts LoginActivity and then finishes, so going back replaces this screen instead of
     * popping to whatever launched it.
     */
    public void onGoBack(){
        Intent intent = new Intent(AuthChangePassActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
