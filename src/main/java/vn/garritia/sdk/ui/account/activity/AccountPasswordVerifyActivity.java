/*
 * Hosts the password verification step as the only page of a ViewPager2 in the dialog_otp layout,
 * with its presenter supplied by providePresenter. The activity registers with ActivityHelper on
 * create and removes itself on destroy, so a finishAllActivities call made elsewhere closes it
 * too.
 */
package vn.garritia.sdk.ui.account.activity;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.ui.account.adapter.AccountPasswordVerifyAdapter;
import vn.garritia.sdk.ui.account.presenter.AccountPasswordVerifyPresenter;
import vn.garritia.sdk.ui.account.view.AccountPasswordVerifyView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.utils.Utils;

public class AccountPasswordVerifyActivity extends BaseActivity<AccountPasswordVerifyPresenter, AccountPasswordVerifyView> {

    @Override
    protected AccountPasswordVerifyPresenter providePresenter() {
        return new AccountPasswordVerifyPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No close button or logo is wired here, unlike the screens built on user_detail.
        setContentView(R.layout.dialog_otp);
        // initialize activity
        ActivityHelper.addActivity(this);

        ViewPager2 pvContainer = findViewById(R.id.mcontainer);
        List<String> views = Collections.singletonList("accountPasswordVerify");
        AccountPasswordVerifyAdapter adapter = new AccountPasswordVerifyAdapter(this, views);
        pvContainer.setAdapter(adapter);

        Utils.fitWindow(getWindow());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(this);
    }
}
