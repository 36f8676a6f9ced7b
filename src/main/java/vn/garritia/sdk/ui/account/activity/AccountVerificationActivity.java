/*
 * Shows the account verification page in a single-page ViewPager2 and relays AccountVerifyCallback
 * calls. onTaskComplete forwards field, type and otp to the listener a fragment set through
 * setFragmentListener, and does nothing when none is set. Results from other activities carry
 * "field", "type" and "otp" extras, which are passed to handleResultFromActivity on an
 * AccountVerificationFragment. Close finishes every activity tracked by ActivityHelper.
 */
package vn.garritia.sdk.ui.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.ui.account.adapter.AccountVerificationAdapter;
import vn.garritia.sdk.ui.account.fragment.AccountVerificationFragment;
import vn.garritia.sdk.ui.account.presenter.AccountVerificationPresenter;
import vn.garritia.sdk.ui.account.view.AccountVerificationView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.ui.listener.AccountVerifyCallback;
import vn.garritia.sdk.utils.ResourceUtils;
import vn.garritia.sdk.utils.Utils;

public class AccountVerificationActivity extends BaseActivity<AccountVerificationPresenter, AccountVerificationView> implements AccountVerifyCallback {
    /**
     * Null until setFragmentListener is called; each call replaces the previous listener.
     */
    private AccountVerifyCallback fragmentListener; // Tham chiếu đến Fragment

    @Override
    protected AccountVerificationPresenter providePresenter() {
        return new AccountVerificationPresenter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent is ignored whatever its result code; any extra missing from the
        // intent is read as null.
        if (data == null) return;

        // Lấy dữ liệu từ Intent
        String account = data.getStringExtra("field");
        String type = data.getStringExtra("type");
        String otpCode = data.getStringExtra("otp");

        // Gọi phương thức truyền dữ liệu ngược lại Fragment
        AccountVerificationFragment fragment = new AccountVerificationFragment();
        fragment.handleResultFromActivity(account, type, otpCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail);
        // initialize activity
        ActivityHelper.addActivity(this);

        ViewPager2 pvContainer = findViewById(R.id.mcontainer);
        List<String> views = Collections.singletonList("accountVerification");
        AccountVerificationAdapter adapter = new AccountVerificationAdapter(this, views);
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

    /**
     * Values pass straight through unchanged; otp may be null.
     */
    @Override
    public void onTaskComplete(String field, String type, @Nullable String otp) {
        if (fragmentListener != null) {
            fragmentListener.onTaskComplete(field, type, otp);
        }
    } // Phương thức để gắn callback trong Fragment

    public void setFragmentListener(AccountVerifyCallback fragmentListener) {
        this.fragmentListener = fragmentListener;
    }
}
