/*
 * Shows the account hub: username, balance and points from the cached profile, plus rows that open
 * the change-password, verification, linking, profile and update-account screens, each after
 * logging a tracking event. Profile data comes from the "user_object" preference and is rendered
 * by onGetUserDetailSuccess, which also saves the user id and name back to preferences. Closing
 * the account shows a notice that can open a web page. Logging out clears the stored tokens,
 * notifies the SDK's result listener and finishes the host. Presenter callbacks reload the profile
 * after an update, log out on a 401, and lock the account after a password check. The host
 * activity must be an AccountActivity, because onViewCreated casts to it.
 */
package vn.garritia.sdk.ui.account.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.facebook.CallbackManager;
import com.google.gson.Gson;

import io.reactivex.rxjava3.annotations.NonNull;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.helpers.ImageUploadHelper;
import vn.garritia.sdk.helpers.QuickLoginHelper;
import vn.garritia.sdk.ui.account.activity.AccountActivity;
import vn.garritia.sdk.ui.account.activity.AccountLinkingActivity;
import vn.garritia.sdk.ui.account.activity.AccountVerificationActivity;
import vn.garritia.sdk.ui.account.activity.ChangePassActivity;
import vn.garritia.sdk.ui.account.activity.UpdateAccountActivity;
import vn.garritia.sdk.ui.account.activity.UserProfileActivity;
import vn.garritia.sdk.ui.account.presenter.UserContainerPresenter;
import vn.garritia.sdk.ui.account.view.UserDetailView;
import vn.garritia.sdk.ui.auth.activity.LoginActivity;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.payment.WebViewActivity;
import vn.garritia.sdk.ui.widget.CustomDialog;
import vn.garritia.sdk.ui.widget.CustomNotify;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.ResourceUtils;
import vn.garritia.sdk.utils.TrackingScreenName;
import vn.garritia.sdk.utils.Utils;

/**
 * The fragment is registered as the image-upload callback on the host's ImageUploadHelper, but
 * onImageSelected has an empty body.
 */
public class BindEmailFragment extends BaseFrament<UserContainerPresenter, UserDetailView> implements UserDetailView,
        ImageUploadHelper.ImageUploadCallback {
    private View rootView;
    /**
     * Assigned in onViewCreated by casting the host; a host that is not an AccountActivity throws
     * ClassCastException there.
     */
    AccountActivity activity;

    public BindEmailFragment() {
    }

    @Override
    protected UserContainerPresenter providePresenter() {
        return new UserContainerPresenter();
    }

    public static BindEmailFragment getInstance() {
        BindEmailFragment instance = new BindEmailFragment();
        Bundle args = new Bundle();
        args.putString("accContainer", "accContainer");
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes, so onCreate is not rerun,
        // but onCreateView and onViewCreated run again for each new view.
        setRetainInstance(true);

        VS.Companion.getSettings();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_acc_container, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is safe before the buttons are wired because rootView was already set in
        // onCreateView.
        getUserInfo();

        activity = (AccountActivity) getActivity();
        // The fragment is passed to the helper twice, and the helper is stored on the host
        // activity rather than here.
        activity.imageUploadHelper = new ImageUploadHelper(requireActivity(), this, this);

        backBtn();
        changePassBtn();
        verifyAccountBtn();

        lockAccountBtn();
        updateAccountBtn();
        accountLinkingBtn();
        renderSdkVersion();

        // Set user avatar
        ImageView avatar = rootView.findViewById(R.id.avatar);
        ResourceUtils.setAvatar(requireContext(), avatar);

        String company_code = VS.Companion.getInstance().getPref()
                .getString("company_code", "");
        // The comparison ignores case; for any other code the user-info row is hidden, so the
        // listener that onGetUserDetailSuccess attaches to it cannot be clicked.
        if ("THS".equalsIgnoreCase(company_code)) {
            kycUserInfoBtn();
        } else {
            rootView.findViewById(R.id.txt_user_info).setVisibility(View.GONE);
        }
    }

    private void updateAccountBtn() {
        rootView.findViewById(R.id.txt_user_update).setOnClickListener(v -> {
            onClickUpdateAccount();
        });
    }

    private void accountLinkingBtn() {
        rootView.findViewById(R.id.txt_link_account).setOnClickListener(view -> {
            onClickAccLinking();
        });
    }

    private void kycUserInfoBtn() {
        rootView.findViewById(R.id.txt_user_info).setOnClickListener(view -> {
           onClickUserInfo();
        });
    }

    private void lockAccountBtn() {
        String urlRequestCloseAccount = VS.Companion.getInstance().getPref()
                .getString("url_request_close_account");
        // The URL is read once when the row is wired, not at click time; an empty value or the
        // literal text "null" counts as no URL.
        boolean hasUrl = !urlRequestCloseAccount.isEmpty() && !urlRequestCloseAccount.equals("null");

        rootView.findViewById(R.id.txt_lock_account).setOnClickListener(view -> {
            // The notice is shown on every click, but its callback opens the web view only when a
            // URL exists. The tracking event is logged either way.
            CustomNotify.newInstance((value, dialog) -> {
                if (hasUrl)
                    openWebView(urlRequestCloseAccount);
            }).show(getChildFragmentManager(), "handle_notify");
            Utils.logContentViewEvent(TrackingScreenName.CloseAccount.toString());
        });
    }

    private void openWebView(String url) {
        Intent intent = new Intent(requireActivity(), WebViewActivity.class);
        intent.putExtra("url", url);
        requireActivity().startActivity(intent);
    }

    private void verifyAccountBtn() {
        rootView.findViewById(R.id.txt_acc_verify).setOnClickListener(view -> {
            onClickAccVerify();
        });
    }

    private void changePassBtn() {
        rootView.findViewById(R.id.txt_change_pass).setOnClickListener(view -> {
            onClickChangePass();
        });
    }

    private void backBtn() {
        LinearLayout btnBack = rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            onGoBack();
        });
    }


    // open Change Pass Activity
    public void onClickChangePass() {
        Utils.logContentViewEvent(TrackingScreenName.ChangePassScreen.toString());
        Intent intent = new Intent(getActivity(), ChangePassActivity.class);
        startActivity(intent);
    }

    // open Verify Activity
    public void onClickAccVerify() {
        Utils.logContentViewEvent(TrackingScreenName.VerifyScreen.toString());
        Intent intent = new Intent(getActivity(), AccountVerificationActivity.class);
        startActivity(intent);
    }

    // open Account Linking Activity
    public void onClickAccLinking() {
        Utils.logContentViewEvent(TrackingScreenName.AccountLinkingScreen.toString());
        Intent intent = new Intent(getActivity(), AccountLinkingActivity.class);
        startActivity(intent);
    }

    public void onClickUserInfo() {
        Utils.logContentViewEvent(TrackingScreenName.UpdateUserInfoScreen.toString());
        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
        startActivity(intent);
    }

    //get User Info
    private void getUserInfo() {
        PreferenceUtils pref = VS.Companion.getInstance().getPref();
        // An empty string default means no cached profile, and the labels then keep their layout
        // values.
        String userModel = pref.getString("user_object", "");

        if (userModel.isEmpty())
            return;

        UserProfile userProfile = new Gson().fromJson(userModel, UserProfile.class);
        onGetUserDetailSuccess(userProfile);
    }

    @Override
    public void onGetUserDetailSuccess(UserProfile userProfile) {
        // Any exception, such as missing profile data, is only logged, so the screen may end up
        // partly filled.
        try {

            TextView txtUserName, txtPoint, txtCoin;
            txtUserName = rootView.findViewById(R.id.txt_username);
            txtCoin = rootView.findViewById(R.id.txt_coin);
            txtPoint = rootView.findViewById(R.id.txt_point);
            Button btnExit = rootView.findViewById(R.id.btn_exit);

            View btnUserInfo = rootView.findViewById(R.id.txt_user_info);
            View btnChangePass = rootView.findViewById(R.id.txt_change_pass);

            // The ids are saved before any text is formatted, so they are stored even if a later
            // step throws.
            saveUserId(userProfile);
            // set text
            float coin = userProfile.getData().getBalance();
            // The pattern groups thousands and appends a quoted literal suffix with no fraction
            // digits. For example, a balance of 1234567.0 becomes "1,234,567 Vixu" in a locale
            // that uses commas, and fractions are rounded half-even.
            DecimalFormat coinForm = new DecimalFormat("#,### 'Vixu'");
            String coinText = coinForm.format(coin);

            long point = userProfile.getData().getPoint();
            DecimalFormat pointForm = new DecimalFormat("#,### 'Point'");
            String pointText = pointForm.format(point);

            txtUserName.setText(userProfile.getData().getUsername());
            txtCoin.setText(coinText);
            txtPoint.setText(pointText);
            // These calls replace the listeners set earlier by changePassBtn and kycUserInfoBtn,
            // with the same actions.
            btnExit.setOnClickListener(view -> onLogout());

            btnUserInfo.setOnClickListener(view -> onClickUserInfo());
            btnChangePass.setOnClickListener(view -> onClickChangePass());
        } catch (Exception error) {
            Log.e("VIHUB", "USR CONTAINER Fragment 104::" + error.getMessage());
        }
    }

    private void renderSdkVersion() {
        String versionName = Utils.getInfoSdk();
        TextView txtVersion = rootView.findViewById(R.id.sdk_version);
        txtVersion.setText(versionName);
    }

    /**
     * Stores the profile's id under "custom_user_id" and the username under "username".
     */
    private void saveUserId(UserProfile userProfile) {
        PreferenceUtils pref = VS.Companion.getInstance().getPref();
        String userId = userProfile.getData().get_id();
        String userName = userProfile.getData().getUsername();
        pref.saveString("custom_user_id", userId);
        pref.saveString("username", userName);
    }

    @Override
    public void onGetUserDetailFailed() {
        // Shows the failure toast and then finishes the host, so the user is not left on an empty
        // screen.
        CustomToast.showToast(getContext(), requireContext().getString(R.string.err_get_user_detail_fail), CustomToast.ERROR);
        onGoBack();
    }

    @Override
    public void showError(String message) {
        CustomToast.showToast(getContext(), message, CustomToast.ERROR);
    }

    // open update account Activity
    private void onClickUpdateAccount() {
        Utils.logContentViewEvent(TrackingScreenName.UpgradeAccountScreen.toString());
        Intent intent = new Intent(getActivity(), UpdateAccountActivity.class);
        activityResultLauncher.launch(intent);
    }

    /**
     * Registered at construction like any result launcher; the profile is reloaded only when
     * UpdateAccountActivity returns RESULT_OK with a data intent.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) { // compare result code
                    if (result.getData() == null) {
                        return;
                    }
                    // reload user detail
                    getPresenter().getUserDetail();
                }
            });

    //Handle Logout
    private void onLogout() {
        // The logout steps run in a fixed order: tracking event, token removal, quick-login
        // logout, widget off, SDK logout, listener notification, and finally the result and finish
        // on the host.
        Map<String, String> afInput = new HashMap<>();
        afInput.put("af_success", "1");
        VS.Companion.doAFCustomTracking("af_logout", afInput);

        PreferenceUtils prefUtil = VS.Companion.getInstance().getPref();
        // Each session key is overwritten with null: both tokens, their expiry values, and the
        // stored in-app purchase response.
        prefUtil.saveString("access_token", null);
        prefUtil.saveString("expires_in", null);
        prefUtil.saveString("refresh_token", null);
        prefUtil.saveString("refresh_expires_in", null);
        prefUtil.saveString("iap_json_response", null);

        // QuickLoginHelper is initialized with a fresh CallbackManager and a new LoginActivity
        // instance before its static onLogout is called.
        CallbackManager callbackManager = CallbackManager.Factory.create();
        QuickLoginHelper.getInstance(new LoginActivity(), callbackManager);
        QuickLoginHelper.onLogout();

        VS.Companion.doTurnOffWidget();
        VS.Companion.doLogout();
        VS.Companion.getInstance().getHandleResultListener().onActionComplete(VS.REQUEST_LOGOUT_SUCCESS, VS.RESULT_OK, "Logout Successfull"); //logout callback

        if (getActivity() != null) {
            Intent dataResult = new Intent();
            // The caller receives RESULT_OK with an empty intent, then the host closes.
            getActivity().setResult(Activity.RESULT_OK, dataResult);
            getActivity().finish();
        }
    }

    /**
     * Sends the password as the only entry of the lock request.
     */
    private void lockAccount(String password) {
        Map<String, String> input = new HashMap<>();
        input.put("password", password);
        getPresenter().lockAccount(input);
    }

    @Override
    public void onGetUserDetailFailed(int code) {
        // Only a 401 is handled, with a toast and a full logout; any other code is ignored here.
        if (code == 401) {
            CustomToast.showToast(getContext(), requireContext().getString(R.string.msg_err_unauthorized), CustomToast.ERROR);
            onLogout();
        }
    }

    @Override
    public void onImageSelected(Uri uri) throws IOException {

    }

    public void onGoBack() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void checkHasPassSuccess(Boolean hasPass) {
        String title = getString(R.string.lbl_verify_account);
        // An account without a password is locked at once with a fixed value. Otherwise the verify
        // dialog asks for the password and passes what the user enters to lockAccount.
        if (!hasPass) {
            lockAccount("123");
        } else {
            CustomDialog.verifyDialog(getActivity(), title, true, this::lockAccount);
        }
    }

    @Override
    public void lockAccountSuccess() {
        CustomToast.showToast(getContext(), getString(R.string.msg_lock_account_success), CustomToast.SUCCESS);
        // All preferences are cleared before the widget is turned off, the logout result is
        // reported and the host is finished.
        VS.Companion.getInstance().getPref().clear();
        VS.HandleResultListener handleResultListener = VS.Companion.getInstance().getHandleResultListener();
        VS.Companion.doTurnOffWidget();
        handleResultListener.onActionComplete(VS.REQUEST_LOGOUT_SUCCESS, VS.RESULT_OK, "Logout Successfull");
        onGoBack();
    }
}
