/*
 * Shows the change-password page as the single "changePass" page of a ViewPager2 in the
 * user_detail layout, with the company logo when the layout has one. The close button finishes
 * every activity tracked by ActivityHelper; this activity joins that list in onCreate and leaves
 * it in onDestroy.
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
import vn.garritia.sdk.ui.account.adapter.ChangePassAdapter;
import vn.garritia.sdk.ui.account.presenter.ChangePassPresenter;
import vn.garritia.sdk.ui.account.view.ChangePassView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.utils.ResourceUtils;
import vn.garritia.sdk.utils.Utils;

public class ChangePassActivity extends BaseActivity<ChangePassPresenter, ChangePassView> {

  @Override
  protected ChangePassPresenter providePresenter() {
    return new ChangePassPresenter();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.user_detail);
    // initialize activity
    ActivityHelper.addActivity(this);

    ViewPager2 pvContainer = findViewById(R.id.mcontainer);
    List<String> views = Collections.singletonList("changePass");
    ChangePassAdapter adapter = new ChangePassAdapter(this, views);
    pvContainer.setAdapter(adapter);
    // Closing ends the whole tracked flow, not just this screen.
    findViewById(R.id.btn_close).setOnClickListener(view -> ActivityHelper.finishAllActivities());

    ImageView companyLogo = findViewById(R.id.logo);
    if(companyLogo != null){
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
