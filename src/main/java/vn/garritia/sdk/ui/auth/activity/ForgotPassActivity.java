/*
 * Hosts the forgot-password screen as the only page of a ViewPager2 in the shared dialog container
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
import vn.garritia.sdk.ui.auth.adapter.ForgotPassAdapter;
import vn.garritia.sdk.ui.auth.presenter.ForgotPassPresenter;
import vn.garritia.sdk.ui.auth.view.ForgotPassView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.utils.Utils;

public class ForgotPassActivity extends BaseActivity<ForgotPassPresenter, ForgotPassView> {

    @Override
    protected ForgotPassPresenter providePresenter() {
        return new ForgotPassPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_container);
        ViewPager2 viewPager = findViewById(R.id.main_container);

        // The single key gives the pager exactly one page.
        ForgotPassAdapter adapter = new ForgotPassAdapter(this, Collections.singletonList("forgotPass"));
        viewPager.setAdapter(adapter);

        LinearLayout backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(v -> onGoBack());
        Utils.fitWindow(this.getWindow());
    }

    /**
     * Opens LoginActivity and then finishes, so back replaces this screen instead of popping to
     * the previous one.
     */
    public void onGoBack(){
        Intent intent = new Intent(ForgotPassActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
