/*
 * Fragment for the signed-in account screen. It shows the username, balance and points, opens the
 * account sub-screens, and handles logout and account locking. On view creation it reads the
 * cached profile JSON from preferences, parses it with Gson and passes it to
 * onGetUserDetailSuccess, which renders it and writes the user id and username back to
 * preferences. Presenter callbacks re-enter through the UserDetailView methods. All view lookups
 * go through rootView, so onCreateView must run before any wiring or rendering.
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

public class UserContainerFragment extends BaseFrament<UserContainerPresenter, UserDetailView> implements UserDetailView, ImageUploadHelper.ImageUploadCallback {
  AccountActivity activity;
  private View rootView;

  /**
   * Failure without a status code shows an error toast and then closes the host activity.
   */
  @Override
  public void onGetUserDetailFailed() {
    CustomToast.showToast(getContext(), requireContext().getString(R.string.err_get_user_detail_fail), CustomToast.ERROR);
    onGoBack();
  }
  @Override
  protected UserContainerPresenter providePresenter() {
    return new UserContainerPresenter();
  }

  /**
   * Only 401 is handled, with a toast followed by a full local logout; any other code gives no
   * feedback.
   */
  @Override
  public void onGetUserDetailFailed(int code) {
    if (code == 401) {
      CustomToast.showToast(getContext(), requireContext().getString(R.string.msg_err_unauthorized), CustomToast.ERROR);
      onLogout();
    }
  }

  /**
   * Registered as a field initializer so it exists before the fragment is created. It refreshes
   * user detail only when the launched screen returns RESULT_OK with a non-null Intent, so a
   * cancel or an empty result leaves the screen unchanged.
   */
  private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(),
    result -> {
      if (result.getResultCode() == Activity.RESULT_OK) {
        Intent data = result.getData();
        if (data != null) {
          getPresenter().getUserDetail();
        }
      }
    }
  );

  private void accountLinkingBtn() {
    final View accountLinkingBtn = rootView.findViewById(R.id.txt_link_account);
    accountLinkingBtn.setOnClickListener(v -> {
      onClickAccLinking();
    });
  }

  private void backBtn() {
    final LinearLayout backBtn = rootView.findViewById(R.id.btn_back);
    backBtn.setOnClickListener(v -> {
      onGoBack();
    });
  }

  private void changePassBtn() {
    final View changePass = rootView.findViewById(R.id.txt_change_pass);
    changePass.setOnClickListener(v -> {
      onClickChangePass();
    });
  }


  /**
   * The arguments bundle carries one string entry under the key "accContainer".
   */
  public static UserContainerFragment getInstance() {
    UserContainerFragment frm = new UserContainerFragment();
    Bundle bundle = new Bundle();
    bundle.putString("accContainer", "accContainer");
    frm.setArguments(bundle);
    return frm;
  }

  private void getUserInfo() {
    // An empty string means no cached profile; the method then returns and the username, coin and
    // point fields stay as inflated.
    String userJson = VS.Companion.getInstance().getPref().getString("user_object", "");

    if (userJson.isEmpty()) {
      return;
    }

    Gson gson = new Gson();
    UserProfile profile = gson.fromJson(userJson, UserProfile.class);

    onGetUserDetailSuccess(profile);
  }

  private void kycUserInfoBtn() {
    final View txtUserInfo = rootView.findViewById(R.id.txt_user_info);
    txtUserInfo.setOnClickListener(v -> {
      onClickUserInfo();
    });
  }

  /**
   * The password goes into a single-entry map under the "password" key, which is the request body
   * handed to the presenter.
   */
  private void lockAccount(String pass) {
    Map<String, String> params = new HashMap<>();
    params.put("password", pass);

    getPresenter().lockAccount(params);
  }

  private void lockAccountBtn() {
    // The URL is read once, when the button is wired, and the lambda captures it, so later
    // preference changes are not seen until the view is rebuilt. The literal string "null" counts
    // as absent, the same as an empty value.
    String urlRequestCloseAccount = VS.Companion.getInstance().getPref().getString("url_request_close_account");
    boolean closeAccountUrlAvailable = !urlRequestCloseAccount.isEmpty() && !urlRequestCloseAccount.equals("null");

    final View lockAccount = rootView.findViewById(R.id.txt_lock_account);
    lockAccount.setOnClickListener(v -> {
      // The dialog's callback opens the close-account page only when a URL was available;
      // otherwise it has no further effect.
      CustomNotify dialog = CustomNotify.newInstance((message, notify) -> {
        if (closeAccountUrlAvailable) {
          openWebView(urlRequestCloseAccount);
        }
      });
      dialog.show(getChildFragmentManager(), "handle_notify");
      Utils.logContentViewEvent(TrackingScreenName.CloseAccount.toString());
    });
  }

  private void onClickUpdateAccount() {
    Utils.logContentViewEvent(TrackingScreenName.UpgradeAccountScreen.toString());
    Intent intent = new Intent(getActivity(), UpdateAccountActivity.class);
    activityResultLauncher.launch(intent);
  }

  /**
   * Logout clears only the token keys and the IAP receipt cache, by saving null. It then logs out
   * of the quick-login helper, turns off the widget, calls doLogout and notifies the host
   * listener. Finally it returns RESULT_OK with an empty Intent to the caller and finishes the
   * activity.
   */
  private void onLogout() {
    Map<String, String> params = new HashMap<>();
    params.put("af_success", "1");
    //get ref to main instance
    VS.Companion instance = VS.Companion;
    instance.doAFCustomTracking("af_logout", params);
    // get ref to shared preference
    PreferenceUtils pref = instance.getInstance().getPref();
    // clean user auth data
    pref.saveString("access_token", null);
    pref.saveString("expires_in", null);
    pref.saveString("refresh_token", null);
    pref.saveString("refresh_expires_in", null);

    // clean cache receipt for iap
    pref.saveString("iap_json_response", null);

    // logout facebook
    CallbackManager callbackManager = CallbackManager.Factory.create();
    // The helper is initialised with a fresh LoginActivity and callback manager before its static
    // onLogout is called.
    QuickLoginHelper.getInstance(new LoginActivity(), callbackManager);
    QuickLoginHelper.onLogout();

    // disable widget floating
    instance.doTurnOffWidget();
    instance.doLogout();
    instance.getInstance().getHandleResultListener().onActionComplete(VS.REQUEST_LOGOUT_SUCCESS, VS.RESULT_OK, "Logout Successfull");
    // Guarded because the fragment may already be detached when this runs from a presenter
    // callback.
    if (getActivity() != null) {
      Intent intent = new Intent();
      getActivity().setResult(Activity.RESULT_OK, intent);
      getActivity().finish();
    }
  }

  private void openWebView(String url) {
    Intent webView = new Intent(requireActivity(), WebViewActivity.class);
    webView.putExtra("url", url);
    requireActivity().startActivity(webView);
  }

  private void renderSdkVersion() {
    String sdkInfo = Utils.getInfoSdk();
    final TextView sdkVersionEl = rootView.findViewById(R.id.sdk_version);
    sdkVersionEl.setText(sdkInfo);
  }

  /**
   * Requires profile.getData() to be non-null. When called from onGetUserDetailSuccess, a failure
   * here is caught there and the rest of the rendering is skipped.
   */
  private void saveUserId(UserProfile profile) {

    PreferenceUtils pref = VS.Companion.getInstance().getPref();
    pref.saveString("custom_user_id", profile.getData().get_id());
    pref.saveString("username", profile.getData().getUsername());
  }

  private void updateAccountBtn() {
    final View btnUpdateAcc = rootView.findViewById(R.id.txt_user_update);
    btnUpdateAcc.setOnClickListener(v -> {
      onClickUpdateAccount();
    });
  }

  private void verifyAccountBtn() {
    final View verifyAcc = rootView.findViewById(R.id.txt_acc_verify);
    verifyAcc.setOnClickListener(v -> {
      onClickAccVerify();
    });
  }

  @Override
  public void checkHasPassSuccess(Boolean hasPass) {
    String confirmTitle = getString(R.string.lbl_verify_account);

    // Accounts without a password skip the verification dialog and go straight to the lock
    // request.
    if (!hasPass) {
      lockAccount("123");
      return;
    }

    // With a password, the lock request is sent only after the user enters it in the verification
    // dialog.
    CustomDialog.verifyDialog(getActivity(), confirmTitle, Boolean.TRUE,  pass -> {
      lockAccount(pass);
    });
  }

  @Override
  public void lockAccountSuccess() {
    CustomToast.showToast(getContext(), getString(R.string.msg_lock_account_success), CustomToast.SUCCESS);

    // logout the user
    VS.Companion instance = VS.Companion;
    // Unlike onLogout, this clears every stored preference rather than just the token keys, and it
    // closes the screen through onGoBack instead of returning a result.
    instance.getInstance().getPref().clear();
    VS.HandleResultListener listener = instance.getInstance().getHandleResultListener();

    // disable widget floating
    instance.doTurnOffWidget();
    listener.onActionComplete(VS.REQUEST_LOGOUT_SUCCESS, VS.RESULT_OK, "Logout Successfull");

    onGoBack();
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
  }

  public void onClickAccLinking() {
    Utils.logContentViewEvent(TrackingScreenName.AccountLinkingScreen.toString());
    Intent intent = new Intent(getActivity(), AccountLinkingActivity.class);
    startActivity(intent);
  }

  public void onClickAccVerify() {
    Utils.logContentViewEvent(TrackingScreenName.VerifyScreen.toString());
    Intent intent = new Intent(getActivity(), AccountVerificationActivity.class);
    startActivity(intent);
  }

  public void onClickChangePass() {
    Utils.logContentViewEvent(TrackingScreenName.ChangePassScreen.toString());
    Intent intent = new Intent(getActivity(), ChangePassActivity.class);
    startActivity(intent);
  }

  public void onClickUserInfo() {
    Utils.logContentViewEvent(TrackingScreenName.UpdateUserInfoScreen.toString());
    Intent intent = new Intent(getActivity(), UserProfileActivity.class);
    startActivity(intent);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The retained instance keeps fields such as activity across configuration changes, while
    // rootView is re-inflated each time onCreateView runs.
    this.setRetainInstance(true);
    VS.Companion.getSettings();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.fragment_acc_container, container, false);
    return rootView;
  }

  @Override
  public void onGetUserDetailSuccess(UserProfile user) {
    // Any exception, for example from a profile with null data, is only logged; the views updated
    // before the failure keep their new values and the rest are skipped.
    try {
      final TextView usernameEl = rootView.findViewById(R.id.txt_username);
      final TextView txtCoin = rootView.findViewById(R.id.txt_coin);
      final TextView txtPoint = rootView.findViewById(R.id.txt_point);
      final View exitBtn= rootView.findViewById(R.id.btn_exit);
      final View txtUserInfo = rootView.findViewById(R.id.txt_user_info);
      final View txtChangePass = rootView.findViewById(R.id.txt_change_pass);

      saveUserId(user);

      float balance = user.getData().getBalance();
      // The pattern groups thousands, drops decimals and appends a literal suffix. DecimalFormat's
      // default HALF_EVEN rounding applies, so 1234567.0 becomes "1,234,567 Vixu" and 12.5 becomes
      // "12 Vixu". The grouping separator follows the default locale.
      DecimalFormat formatter = new DecimalFormat("#,### 'Vixu'");
      String formattedBalance = formatter.format(balance);

      long point = user.getData().getPoint();

      // The same pattern with a different suffix, so a point value of 2500 renders as "2,500
      // Point".
      DecimalFormat pointFormatter = new DecimalFormat("#,### 'Point'");
      String formattedPoint = pointFormatter.format(point);

      usernameEl.setText(user.getData().getUsername());
      txtCoin.setText(formattedBalance);
      txtPoint.setText(formattedPoint);

      // The exit button is wired only here, so it does nothing until a profile has rendered
      // successfully.
      exitBtn.setOnClickListener(e -> {
        onLogout();
      });

      // These listeners repeat the ones set elsewhere; the user info row can still be hidden
      // afterwards by onViewCreated, which then makes its listener unreachable.
      txtUserInfo.setOnClickListener(evt -> {
        onClickUserInfo();
      });

      txtChangePass.setOnClickListener(evt2 -> {
        onClickChangePass();
      });
    } catch (Exception e) {
      Log.e("VIHUB", "USR CONTAINER Fragment 104::" + e.getMessage());
    }
  }

  /**
   * The null check covers callbacks that arrive after the fragment has detached.
   */
  public void onGoBack() {
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  @Override
  public void onImageSelected(Uri imageUri) throws IOException {
    
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The cached profile is rendered before the buttons are wired, so onGetUserDetailSuccess runs
    // while the user info row is still visible.
    getUserInfo();
    // The host must be an AccountActivity; any other host makes this cast throw.
    activity = (AccountActivity) getActivity();
    // The helper is stored on the host activity, and this fragment is passed as both of its last
    // two arguments.
    activity.imageUploadHelper = new ImageUploadHelper(requireActivity(), this, this);

    backBtn();
    changePassBtn();
    verifyAccountBtn();
    lockAccountBtn();
    updateAccountBtn();
    accountLinkingBtn();
    renderSdkVersion();

    ResourceUtils.setAvatar(requireContext(), rootView.findViewById(R.id.avatar));

    String companyCode = VS.Companion.getInstance().getPref().getString("company_code", "");

    // The company code is compared case-insensitively, so "ths" also matches. A missing code
    // defaults to empty and hides the user info row.
    if ("THS".equalsIgnoreCase(companyCode)) {
      kycUserInfoBtn();
    } else {
      rootView.findViewById(R.id.txt_user_info).setVisibility(View.GONE);
    }
  }

  @Override
  public void showError(String msg) {
    CustomToast.showToast(getContext(), msg, CustomToast.ERROR);
  }
}
