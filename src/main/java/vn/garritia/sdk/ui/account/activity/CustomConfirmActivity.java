/*
 * Shows a confirmation screen as a single "customConfirm" page inside a ViewPager2, using the
 * dialog_otp layout. The activity registers itself with ActivityHelper on create and removes
 * itself on destroy. It blocks the back button when the caller passed forceUpgrade as true.
 */
package vn.garritia.sdk.ui.account.activity;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.ui.account.adapter.CustomConfirmAdapter;
import vn.garritia.sdk.ui.account.presenter.CustomConfirmPresenter;
import vn.garritia.sdk.ui.account.view.CustomConfirmView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.utils.Utils;

public class CustomConfirmActivity extends BaseActivity<CustomConfirmPresenter, CustomConfirmView> {

    String txtActivity;
    String url;
    /**
     * Read from the forceUpgrade intent extra at the end of onCreate; it defaults to false when
     * the extra is absent.
     */
    boolean forceUpgrade;
    String forceUpgradeData;

    @Override
    protected CustomConfirmPresenter providePresenter() {
        return new CustomConfirmPresenter();
    }


    @Override
    public void onBackPressed() {
        // While an upgrade is forced, back presses are swallowed so the user cannot leave this
        // screen with the back button.
        if (forceUpgrade) {
            return;
        }
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_otp);
        ActivityHelper.addActivity(this);

        ViewPager2 viewPager2 = findViewById(R.id.mcontainer);

        List<String> pages = Collections.singletonList("customConfirm");

        viewPager2.setAdapter(new CustomConfirmAdapter(this, pages));

        Utils.fitWindow(this.getWindow());
        forceUpgrade = getIntent().getBooleanExtra("forceUpgrade", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(this);
    }
}
