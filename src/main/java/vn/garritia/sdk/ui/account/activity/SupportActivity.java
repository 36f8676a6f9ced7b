/*
 * Shows the support screen as a single "support" page in a ViewPager2 inside the user_detail
 * layout. The activity joins ActivityHelper's set on create and leaves it on destroy. Its close
 * button finishes every activity in that set rather than just this one.
 */
package vn.garritia.sdk.ui.account.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.ui.account.adapter.SupportAdapter;
import vn.garritia.sdk.ui.account.presenter.SupportPresenter;
import vn.garritia.sdk.ui.account.view.SupportView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.utils.ResourceUtils;

public class SupportActivity extends BaseActivity<SupportPresenter, SupportView> {

    @Override
    protected SupportPresenter providePresenter() {
        return new SupportPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail);

        ActivityHelper.addActivity(this);

        ViewPager2 viewPager2 = findViewById(R.id.mcontainer);

        List<String> pages = Collections.singletonList("support");

        viewPager2.setAdapter(new SupportAdapter(this, pages));

        ImageView logoView = findViewById(R.id.logo);

        // Skipped when the layout has no logo view.
        if(logoView != null) {
            logoView.setImageResource(ResourceUtils.getCompanyIcon());
        }

        // Closing tears down the whole tracked set, so screens opened before this one close too.
        findViewById(R.id.btn_close).setOnClickListener(v -> ActivityHelper.finishAllActivities());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(this);
    }
}
