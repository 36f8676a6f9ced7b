/*
 * Hosts the account screens: onCreate asks the presenter for the user detail, reads the
 * "navigateTo" and "isUpdateInfo" extras, and on a first creation routes the navigation host to
 * the profile or linking fragment. The presenter answers through onGetUserDetailSuccess, which
 * fills the header with username, id, region and build mode. The isEditInfo flag is shared by the
 * close button and the back callback, and while it is true both are ignored. It starts from the
 * intent and later follows EventBusEditEvent posts, which are only received between onStart and
 * onStop. Activity results go to the image upload helper and then the Facebook callback manager.
 */
package vn.garritia.sdk.ui.account.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.facebook.CallbackManager;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.EventBusEditEvent;
import vn.garritia.sdk.data.model.GoogleOAuthManager;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.helpers.ImageUploadHelper;
import vn.garritia.sdk.helpers.QuickLoginHelper;
import vn.garritia.sdk.ui.account.presenter.UserContainerPresenter;
import vn.garritia.sdk.ui.account.view.UserDetailView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.ResourceUtils;
import vn.garritia.sdk.utils.Utils;

public class AccountActivity extends BaseActivity<UserContainerPresenter, UserDetailView> implements UserDetailView {

    /**
     * Close button from the layout; it may be absent, so its listener is only set when the view is
     * found.
     */
    ImageView btnClose;
    /**
     * Destination key from the "navigateTo" extra. Only "userProfile" and "accountLinking" trigger
     * navigation; any other value, or null, leaves the host on its start destination.
     */
    String navigateTo;
    public GoogleOAuthManager googleOAuthManager;
    public QuickLoginHelper quickLoginHelper;
    /**
     * Created in onCreate; onActivityResult calls it without a null check, so it relies on
     * onCreate having run first.
     */
    public CallbackManager callbackManager;
    /**
     * Not assigned in this class; while it is null, onActivityResult skips the upload step.
     */
    public ImageUploadHelper imageUploadHelper;
    /**
     * When true, the close button and back press do nothing; it starts from the "isUpdateInfo"
     * extra and then tracks later EventBusEditEvent values.
     */
    boolean isEditInfo = false;

    @Override
    protected UserContainerPresenter providePresenter() {
        return new UserContainerPresenter();
    }

    /**
     * Takes the NavController from the nav_host_fragment container and navigates by navigateTo.
     * For the profile it forwards isEditInfo under the "isUpdateInfo" key; the linking route gets
     * the bundle empty.
     */
    private void initUIV2() {
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavController navController = navHostFragment.getNavController();
        navHostFragment.setRetainInstance(true);
        Bundle args = new Bundle();

        // Chuyển hướng dựa trên `navigateTo`
        if ("userProfile".equals(navigateTo)) {
            args.putBoolean("isUpdateInfo", this.isEditInfo);
            navController.navigate(R.id.userProfileFragment, args);
        } else {
            if ("accountLinking".equals(navigateTo)) {
                navController.navigate(R.id.accountLinkingFragment, args);
            }
        }
    }

    /**
     * The presenter's remaining callbacks need no action on this screen; a failed detail load
     * leaves the header views as laid out.
     */
    @Override
    public void checkHasPassSuccess(Boolean hasPass) {

    }

    @Override
    public void lockAccountSuccess() {

    }

    @Override
    public void onGetUserDetailFailed() {
    }

    @Override
    public void onGetUserDetailFailed(int code) {

    }

    /**
     * Forwards each result first to the upload helper, whose IOException is logged and swallowed
     * so the Facebook callback manager below still receives the same result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (imageUploadHelper != null) {
            try {
                imageUploadHelper.handleActivityResult(requestCode, resultCode, data);
            } catch (IOException e) {
                Log.e("VIHUB", "UPLOAD ERR::" + e.getMessage());
            }
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail);
        UserContainerPresenter presenter = getPresenter();
        // Requested right after the layout is set, because the success callback looks up its views
        // in that layout.
        presenter.getUserDetail();
        callbackManager = CallbackManager.Factory.create();
        // The quick login helper is handed the same callbackManager that onActivityResult feeds.
        quickLoginHelper = QuickLoginHelper.getInstance(this, callbackManager,true);
        // check for navigateTo
        navigateTo = getIntent().getStringExtra("navigateTo");
        // Both extras must be read before initUIV2, which routes on navigateTo and forwards
        // isEditInfo; a missing flag defaults to false, leaving the screen closable.
        isEditInfo = getIntent().getBooleanExtra("isUpdateInfo", false);
        //Initialize nav host fragment
        if (savedInstanceState == null) {
            // Runs only on a first creation, so a recreated activity does not navigate again on
            // top of the restored navigation state.
            initUIV2();
        }
        ImageView headerImage = findViewById(R.id.headerImage);
        if (headerImage != null) {
            headerImage.setImageResource(ResourceUtils.getCompanyIcon());
        }

        btnClose = findViewById(R.id.btn_close);
        Log.d("vinhub", "isEditInfo = btnClose" + btnClose);

        if (btnClose != null) {
            Log.d("vinhub", "isEditInfo =" + isEditInfo);

            // A tap finishes this activity and every activity registered with ActivityHelper, but
            // only while isEditInfo is false.
            btnClose.setOnClickListener(v -> {
                if (!isEditInfo) {
                    AccountActivity.this.finish();
                    ActivityHelper.finishAllActivities();
                }
            });
        }
        // Registered so that finishAllActivities reaches this screen too; onDestroy removes it
        // again.
        ActivityHelper.addActivity(this);
        // While isEditInfo is false, the callback disables itself and calls onBackPressed again,
        // so the dispatcher falls through to the default back handling. While it is true, back
        // presses are consumed and nothing happens. Once disabled, the callback stays disabled.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!isEditInfo) {
                    setEnabled(false);
                    AccountActivity.this.onBackPressed();

                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
        Utils.fitWindow(getWindow());
    }

    @Override
    protected void onDestroy() {
        // The stored user info key is cleared through Utils each time this screen is destroyed,
        // before it leaves ActivityHelper's list.
        Utils.removeUserInfoKey();
        ActivityHelper.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Fills the header from the profile: tv_email shows the username, and the version text is the
     * stored "mode" preference joined to the SDK info with a hyphen. Only the logo is
     * null-checked, so the layout must contain all the other views.
     */
    @Override
    public void onGetUserDetailSuccess(UserProfile profile) {
        ImageView companyLogo = this.findViewById(R.id.logo);
        if (companyLogo != null) {
            companyLogo.setImageResource(ResourceUtils.getCompanyIcon());
        }

        ImageView imgAvatar = this.findViewById(R.id.iv_avatar);
        TextView tv_email = this.findViewById(R.id.tv_email);
        TextView tv_uid = this.findViewById(R.id.tv_uid);
        ImageView btnCopy = this.findViewById(R.id.iv_copy);
        TextView tvRegion = this.findViewById(R.id.tv_region);
        TextView tv_version = this.findViewById(R.id.tv_version);
        ResourceUtils.setAvatar(this, imgAvatar);
        tv_email.setText(profile.getData().getUsername());
        tv_uid.setText(profile.getData().get_id());
        String sdk = Utils.getInfoSdk();
        tv_version.setText(VS.Companion.getInstance().getPref().getString("mode") + "-" + sdk);

        // Region shown: the country code when non-empty; otherwise the region, unless it is empty
        // or "GLB"; otherwise "--". For example, a null country code with region "GLB" gives "--",
        // while region "EU" gives "EU".
        String countryCode = profile.getData().getCountryCode();
        String regionUser = profile.getData().getRegion();
        String customRegion = "--";
        if (countryCode != null && !countryCode.isEmpty()) {
            customRegion = countryCode;
        } else {
            if (regionUser != null && !regionUser.isEmpty() && !regionUser.equals("GLB")) {
                customRegion = regionUser;}
        }
        tvRegion.setText(customRegion);

        // Copies the user id, taken from the profile captured when the detail arrived, to the
        // clipboard with an empty label, then shows a success toast.
        btnCopy.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", profile.getData().get_id());
            clipboard.setPrimaryClip(clip);

            CustomToast.showToast(this, getString(R.string.v2_copy), CustomToast.SUCCESS);
        });
    }

    /**
     * Delivered on the main thread; a requiredUpdate of true locks the close button and back
     * press, and false unlocks them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEditEvent data) {
        Log.d("Vihub", "EventBusEditEvent: " + data.requiredUpdate);
        isEditInfo = data.requiredUpdate;

    }

    /**
     * Registered only while started, so edit events posted while the activity is stopped are not
     * received here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
