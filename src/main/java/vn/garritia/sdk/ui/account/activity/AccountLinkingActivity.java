/*
 * Shows the account-linking page inside a ViewPager2, using the user_detail layout with the
 * company logo when present. The close button finishes every activity tracked by ActivityHelper,
 * including this one, which onCreate registers and onDestroy removes. Activity results are passed
 * on to the Facebook callback manager.
 */
package vn.garritia.sdk.ui.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.facebook.CallbackManager;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.data.model.GoogleOAuthManager;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.helpers.QuickLoginHelper;
import vn.garritia.sdk.ui.account.adapter.AccountLinkingAdapter;
import vn.garritia.sdk.ui.account.presenter.AccountLinkingPresenter;
import vn.garritia.sdk.ui.account.view.AccountLinkingView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.utils.ResourceUtils;
import vn.garritia.sdk.utils.Utils;

public class AccountLinkingActivity extends BaseActivity<AccountLinkingPresenter, AccountLinkingView> {
    public GoogleOAuthManager googleOAuthManager;
    public QuickLoginHelper quickLoginHelper;
    /**
     * Not assigned in this class; onActivityResult calls it without a null check, so it must be
     * set before any result arrives.
     */
    public CallbackManager callbackManager;

    @Override
    protected AccountLinkingPresenter providePresenter() {
        return new AccountLinkingPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail);
        ActivityHelper.addActivity(this);

        ViewPager2 pvContainer = findViewById(R.id.mcontainer);
        // The pager gets a single key, so only one page exists and there is nothing to swipe to.
        List<String> views = Collections.singletonList("accountLinking");
        AccountLinkingAdapter adapter = new AccountLinkingAdapter(this, views);
        pvContainer.setAdapter(adapter);

        findViewById(R.id.btn_close).setOnClickListener(view -> ActivityHelper.finishAllActivities());

        ImageView companyLogo = findViewById(R.id.logo);
        if (companyLogo != null) {
            companyLogo.setImageResource(ResourceUtils.getCompanyIcon());
        }
        Utils.fitWindow(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(this);
    }
}
