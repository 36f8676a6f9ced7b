/*
 * Shows the language screen as a single "language" page in a ViewPager2 inside the user_detail
 * layout, with the company icon as logo when the layout has a logo view. The close button finishes
 * every activity tracked by ActivityHelper, not only this one. This activity adds itself to that
 * set in onCreate and removes itself in onDestroy.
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
import vn.garritia.sdk.ui.account.adapter.LanguageAdapter;
import vn.garritia.sdk.ui.account.presenter.LanguagePresenter;
import vn.garritia.sdk.ui.account.view.LanguageView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.utils.ResourceUtils;

public class LanguageActivity extends BaseActivity<LanguagePresenter, LanguageView> {

    @Override
    protected LanguagePresenter providePresenter() {
        return new LanguagePresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_detail);

        ActivityHelper.addActivity(this);

        ViewPager2 viewPager2 = findViewById(R.id.mcontainer);

        List<String> pages = Collections.singletonList("language");

        viewPager2.setAdapter(new LanguageAdapter(this, pages));

        findViewById(R.id.btn_close).setOnClickListener(v -> {
            ActivityHelper.finishAllActivities();
        });

        ImageView logoView = findViewById(R.id.logo);

        // The logo view is optional in the layout, so the icon is set only when it is found.
        if(logoView != null) {
            logoView.setImageResource(ResourceUtils.getCompanyIcon());
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(this);
    }
}
