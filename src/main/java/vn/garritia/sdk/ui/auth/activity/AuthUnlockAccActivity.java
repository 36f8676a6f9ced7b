/*
 * Hosts the unlock-account screen as the only page of a ViewPager2 in the shared dialog container
 * layout. The back button opens LoginActivity and closes this activity.
 */
package vn.garritia.sdk.ui.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Collections;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.ui.auth.adapter.AuthUnlockAccAdapter;
import vn.garritia.sdk.ui.auth.presenter.AuthUnlockAccPresenter;
import vn.garritia.sdk.ui.auth.view.AuthUnlockAccView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.utils.Utils;

public class AuthUnlockAccActivity extends BaseActivity<AuthUnlockAccPresenter, AuthUnlockAccView> {

    @Override
    protected AuthUnlockAccPresenter providePresenter() {
        return new AuthUnlockAccPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_container);
        ViewPager2 viewPager = findViewById(R.id.main_container);
        // The single key gives the pager exactly one page.
        AuthUnlockAccAdapter adapter = new AuthUnlockAccAdapter(this, Collections.singletonList("authUnlockAcc"));
        viewPager.setAdapter(adapter);

        LinearLayout backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(v -> onGoBack());
        Utils.fitWindow(this.getWindow());
    }

    /**
     * Opens LoginActivity and then finishes, so the login screen takes this screen's place on the
     * back stack rather than the previous screen being revealed.
     */
    public void onGoBack(){
        Intent intent = new Intent(AuthUnlockAccActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
