/*
 * Hosts the payment-info update screen as a one-page ViewPager2 and registers itself with
 * ActivityHelper in onCreate, unregistering in onDestroy. Results from launched activities reach
 * onActivityResult, which combines the result's field, type and otp with the map_params extra of
 * its own starting Intent and hands all four to an UpdatePaymentInfoFragment. Four-argument
 * completion callbacks are relayed to the listener last passed to setFragmentListener.
 */
package vn.garritia.sdk.ui.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.ui.account.adapter.UpdatePaymentInfoAdapter;
import vn.garritia.sdk.ui.account.fragment.UpdatePaymentInfoFragment;
import vn.garritia.sdk.ui.account.presenter.UpdatePaymentInfoPresenter;
import vn.garritia.sdk.ui.account.view.UpdatePaymentInfoView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.ui.listener.UpdatePaymentVerifyCallback;
import vn.garritia.sdk.utils.Utils;

public class UpdatePaymentInfoActivity extends BaseActivity<UpdatePaymentInfoPresenter, UpdatePaymentInfoView> implements UpdatePaymentVerifyCallback {

    /**
     * Only one listener is held; each setFragmentListener call replaces the previous one, and
     * while it is null onTaskComplete does nothing.
     */
    private UpdatePaymentVerifyCallback fragmentListener;
    @Override
    protected UpdatePaymentInfoPresenter providePresenter() {
        return new UpdatePaymentInfoPresenter();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that comes back without an Intent is ignored; any of the three extras read
        // below may still be null.
        if(data == null) return;

        String field = data.getStringExtra("field");
        String type = data.getStringExtra("type");
        String otp = data.getStringExtra("otp");
        //Get params
        // The params come from the Intent that started this activity, not from the result. The
        // cast expects "map_params" to hold a HashMap<String, String>, and params is null when
        // that extra is absent.
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra("map_params");
        Log.i("VIHUB", "params::" + params);

        // The values go to a newly constructed fragment instance, not to one looked up from the
        // pager.
        UpdatePaymentInfoFragment curFragment = new UpdatePaymentInfoFragment();
        curFragment.handleResultFromActivity(field, type, otp, params);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_container);
        ActivityHelper.addActivity(this);

        ViewPager2 mContainer = findViewById(R.id.mcontainer);
        // One title means the adapter reports a single page; the adapter only counts the list and
        // never reads the title text.
        List<String> titles = Collections.singletonList("updatePayment");
        mContainer.setAdapter(new UpdatePaymentInfoAdapter(this,titles));
        Utils.fitWindow(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(this);
    }

    @Override
    public void onTaskComplete(String field, @Nullable String type, @Nullable String otp, Map<String, String> params) {
        if (fragmentListener != null) {
            fragmentListener.onTaskComplete(field, type, otp, params);
        }
    }

    public void setFragmentListener(UpdatePaymentVerifyCallback callback) {
        this.fragmentListener = callback;
    }
}
