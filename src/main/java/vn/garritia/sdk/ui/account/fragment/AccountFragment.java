/*
 * Shows the signed-in user's account screen: it builds the option buttons, handles sign-out, and
 * handles account closing and locking. Most buttons log a tracking screen name, then move to
 * another screen through the Navigation component. The onClick methods open separate activities
 * instead. The presenter reports back through the UserDetailView callbacks in this class. A detail
 * refresh after an update, a lock confirmation and a failed or unauthorized detail load each end
 * in one of those callbacks. The fragment shares login state with the rest of the SDK through the
 * preference store behind VS: it reads the cached profile, company code and close-account link
 * there, and logout or lock clears tokens or the whole store.
 */
package vn.garritia.sdk.ui.account.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.navigation.fragment.NavHostFragment;

import com.facebook.CallbackManager;
import com.google.gson.Gson;

import io.reactivex.rxjava3.annotations.NonNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.helpers.ImageUploadHelper;
import vn.garritia.sdk.helpers.QuickLoginHelper;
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
import vn.garritia.sdk.ui.widget.CustomTextButton;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.TrackingScreenName;
import vn.garritia.sdk.utils.Utils;

public class AccountFragment extends BaseFrament<UserContainerPresenter, UserDetailView> implements UserDetailView, ImageUploadHelper.ImageUploadCallback {
    private View rootView;

    /**
     * Registered as a field initializer so that registration happens while the fragment is being
     * constructed, before it starts. The user detail is re-fetched only when the launched screen
     * returns RESULT_OK and also attaches a result Intent; a cancel, or OK with no data, leaves
     * the screen unchanged.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() != null) {
                        getPresenter().getUserDetail();
                    }
                }
            }
    );

    @Override
    protected UserContainerPresenter providePresenter() {
        return new UserContainerPresenter();
    }

    private void addButtonBindEmail(LinearLayout parentLayout) {
        addButtonToLayout(parentLayout, getContext(),
                getString(R.string.lbl_container_acc_update), v -> {
                    Utils.logContentViewEvent(TrackingScreenName.UpgradeAccountScreen.toString());
                    NavHostFragment.findNavController(this).navigate(R.id.updateAccountFragment);
                });
    }

    private void addButtonChangePassword(LinearLayout parentLayout) {
        addButtonToLayout(parentLayout, getContext(),
                getString(R.string.lbl_change_pass), v -> {
                    Utils.logContentViewEvent(TrackingScreenName.ChangePassScreen.toString());
                    NavHostFragment.findNavController(this).navigate(R.id.changePasswordFragment);
                });
    }

    private void addButtonCloseAccount(LinearLayout parentLayout) {
        // The preference store is read once when the button is built, but the close-account link
        // is read from it on every click, so a link saved later is still picked up.
        final PreferenceUtils pref = VS.Companion.getInstance().getPref();
        addButtonToLayout(parentLayout, getContext(),
                getString(R.string.lbl_container_account_lock), v -> {
                    String urlRequestCloseAccount = pref.getString("url_request_close_account");
                    rootView.findViewById(R.id.txt_lock_account);
                    // The stored link counts as missing when it is empty or holds the literal text
                    // "null". The notice dialog is shown either way, but accepting it opens the
                    // web page only when a link exists.
                    boolean hasLink = !urlRequestCloseAccount.isEmpty() && !urlRequestCloseAccount.equals("null");
                    CustomNotify.newInstance((isAccept, dialog) -> {
                        if (hasLink) {
                            openWebView(urlRequestCloseAccount);
                        }

                    }).show(getChildFragmentManager(), "handle_notify");
                    Utils.logContentViewEvent(TrackingScreenName.CloseAccount.toString());
                });
    }

    private void addButtonKyc(LinearLayout parentLayout) {
        addButtonToLayout(parentLayout,
                getContext(), getString(R.string.lbl_container_acc_info), v -> {
                    Utils.logContentViewEvent(TrackingScreenName.UpdateUserInfoScreen.toString());
                    NavHostFragment.findNavController(this).navigate(R.id.userProfileFragment);
                });
    }

    private void addButtonLinkSocial(LinearLayout parentLayout) {
        addButtonToLayout(parentLayout,
                getContext(), getString(R.string.lbl_container_link_account), v -> {
                    Utils.logContentViewEvent(TrackingScreenName.AccountLinkingScreen.toString());
                    NavHostFragment.findNavController(this).navigate(R.id.accountLinkingFragment);
                });

    }


    /**
     * Builds one full-width button with an 8dp bottom margin and appends it to the end of the row,
     * so the call order sets the button order. For example, on a screen with density 2.0 the
     * margin is 16 pixels. A null listener leaves the button without a click handler.
     */
    public static void addButtonToLayout(LinearLayout parentLayout, Context context, final String buttonText, final View.OnClickListener listener) {
        CustomTextButton button = new CustomTextButton(context);
        button.setText(buttonText);

        // Set margins dynamically with dp units
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0, 0, margin);
        button.setLayoutParams(params);

        if (listener != null) {
            button.setOnClickListener(listener);
        }

        parentLayout.addView(button);
    }

    private void backBtn() {

    }

    /**
     * Creates the fragment with a single string argument under the key "accContainer".
     */
    public static AccountFragment getInstance() {
        Bundle args = new Bundle();
        AccountFragment fragment = new AccountFragment();
        args.putString("accContainer", "accContainer");
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Fills the screen from the profile JSON cached under "user_object". If nothing is cached, it
     * returns early, so the sign-out and user-info handlers stay unset until the presenter
     * delivers a profile.
     */
    private void getUserInfo() {
        String userObject = VS.Companion.getInstance().getPref().getString("user_object", "");
        if (userObject.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        UserProfile data = gson.fromJson(userObject, UserProfile.class);
        onGetUserDetailSuccess(data);
    }


    /**
     * Wraps the password in a one-entry request body and passes it to the presenter. The outcome
     * comes back through lockAccountSuccess or showError.
     */
    private void lockAccount(String password) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("password", password);
        getPresenter().lockAccount(bodyMap);
    }

    /**
     * Wires the close-account text view in the layout with the same link check and notice dialog
     * that the generated close-account button uses.
     */
    private void lockAccountBtn() {
        String urlRequestCloseAccount = VS.Companion.getInstance().getPref().getString("url_request_close_account");
        boolean hasLink = !urlRequestCloseAccount.isEmpty() && !urlRequestCloseAccount.equals("null");
        View txtCloseAccount = rootView.findViewById(R.id.txt_lock_account);

        txtCloseAccount.setOnClickListener(v -> {
            CustomNotify.newInstance((isAccept, dialog) -> {
                if (hasLink) {
                    openWebView(urlRequestCloseAccount);
                }
            }).show(getChildFragmentManager(), "handle_notify");
            Utils.logContentViewEvent(TrackingScreenName.CloseAccount.toString());
        });
    }


    /**
     * Launches the update screen through the result launcher, so a successful return triggers a
     * detail refresh.
     */
    private void onClickUpdateAccount() {
        Utils.logContentViewEvent(TrackingScreenName.UpgradeAccountScreen.toString());
        Intent intent = new Intent(getActivity(), UpdateAccountActivity.class);
        activityResultLauncher.launch(intent);
    }

    /**
     * Clears only the five session-related keys by saving null; other preferences, such as the
     * cached profile and company code, survive logout.
     */
    private void onLogout() {
        Map params = new HashMap<>();
        params.put("af_success", "1");
        VS.Companion.doAFCustomTracking("af_logout", params);

        PreferenceUtils pref = VS.Companion.getInstance().getPref();
        pref.saveString("access_token", null);
        pref.saveString("expires_in", null);
        pref.saveString("refresh_token", null);
        pref.saveString("refresh_expires_in", null);
        pref.saveString("iap_json_response", null);

        // Log out of the quick login session
        CallbackManager callbackManager = CallbackManager.Factory.create();
        // The quick-login helper is set up with a fresh callback manager before its logout runs.
        QuickLoginHelper.getInstance(new LoginActivity(), callbackManager);
        QuickLoginHelper.onLogout();

        VS.Companion.doTurnOffWidget();
        VS.Companion.doLogout();
        // The host app's listener is told about the logout before the activity closes.
        VS.Companion.getInstance().getHandleResultListener().onActionComplete(VS.REQUEST_LOGOUT_SUCCESS, VS.RESULT_OK, "Logout Successfull");
        if (getActivity() != null) {
            Intent resultIntent = new Intent();
            // Returning RESULT_OK lets the activity that opened this screen tell a logout apart
            // from a plain back press.
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();
        }
    }

    /**
     * Starts the web view from the host activity; requireActivity throws if the fragment is no
     * longer attached.
     */
    private void openWebView(String url) {
        // create a new intent and add any data to the extras
        Intent intent = new Intent(requireActivity(), WebViewActivity.class);
        intent.putExtra("url", url);
        // start the activity
        requireActivity().startActivity(intent);
    }

    /**
     * Stores the profile's id and username so other SDK code can read them from preferences. If
     * the profile has no data object, this throws.
     */
    private void saveUserId(UserProfile profile) {
        PreferenceUtils pref = VS.Companion.getInstance().getPref();
        String userId = profile.getData().get_id();
        String username = profile.getData().getUsername();
        pref.saveString("custom_user_id", userId);
        pref.saveString("username", username);
    }

    private void verifyAccountBtn() {
        View txtAccVerify = rootView.findViewById(R.id.txt_acc_verify);
        txtAccVerify.setOnClickListener(v -> {
            onClickAccVerify();
        });
    }

    /**
     * Called after the presenter checks whether the account has a password. Only accounts with a
     * password get the verification dialog, and the text entered there is sent as the lock request
     * body.
     */
    @Override
    public void checkHasPassSuccess(Boolean has_password) {
        String lblDialogVerify = getString(R.string.lbl_verify_account);
        if (has_password) {
            CustomDialog.verifyDialog(getActivity(), lblDialogVerify,
                    true, password -> {
                        lockAccount(password);
                    });
        } else {
            lockAccount("123");
        }
    }

    /**
     * Locking clears the entire preference store, unlike onLogout, which nulls five keys. The host
     * is then notified with the same logout-success code, and the activity is finished.
     */
    @Override
    public void lockAccountSuccess() {
        CustomToast.showToast(getContext(), getString(R.string.msg_lock_account_success), CustomToast.SUCCESS);
        VS.Companion.getInstance().getPref().clear();
        VS.HandleResultListener handleResultListener = VS.Companion.getInstance().getHandleResultListener();
        VS.Companion.doTurnOffWidget();
        handleResultListener.onActionComplete(VS.REQUEST_LOGOUT_SUCCESS, VS.RESULT_OK, "Logout Successfull");
        onGoBack();
    }

    @Override
    public void showError(String message) {
        CustomToast.showToast(getContext(), message, CustomToast.ERROR);
    }

    /**
     * A detail load that fails without a status code shows an error and closes the whole account
     * screen.
     */
    @Override
    public void onGetUserDetailFailed() {
        CustomToast.showToast(getContext(), requireContext().getString(R.string.err_get_user_detail_fail), CustomToast.ERROR);
        onGoBack();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    public void onClickAccLinking() {
        Utils.logContentViewEvent(TrackingScreenName.AccountLinkingScreen.toString());
        startActivity(new Intent(getActivity(), AccountLinkingActivity.class));
    }


    public void onClickAccVerify() {
        Utils.logContentViewEvent(TrackingScreenName.VerifyScreen.toString());
        startActivity(new Intent(getActivity(), AccountVerificationActivity.class));
    }

    public void onClickChangePass() {
        Utils.logContentViewEvent(TrackingScreenName.ChangePassScreen.toString());
        startActivity(new Intent(getActivity(), ChangePassActivity.class));
    }

    public void onClickUserInfo() {
        Utils.logContentViewEvent(TrackingScreenName.UpdateUserInfoScreen.toString());
        startActivity(new Intent(getActivity(), UserProfileActivity.class));

    }

    /**
     * Retaining the instance keeps this fragment object across configuration changes; the view is
     * still rebuilt, and rootView is reassigned in onCreateView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        VS.Companion.getSettings();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        return rootView;
    }

    /**
     * Any exception here is caught and logged. If saveUserId throws, for example because the
     * profile has no data object, neither click handler below is attached.
     */
    @Override
    public void onGetUserDetailSuccess(UserProfile profile) {
        try {
            LinearLayout signOutCard = rootView.findViewById(R.id.btn_sign_out);
            View userInfoView = rootView.findViewById(R.id.txt_user_info);

            saveUserId(profile);
            signOutCard.setOnClickListener(view -> onLogout());
            userInfoView.setOnClickListener(view -> {
                onClickUserInfo();
            });

        } catch (Exception e) {
            Log.e("VIHUB", "USR CONTAINER Fragment 104::" + e.getMessage());
        }
    }

    /**
     * Only a 401 response is acted on: it shows an unauthorized message and runs the full logout.
     * Any other code is ignored without a message.
     */
    @Override
    public void onGetUserDetailFailed(int code) {
        if (code == 401) {
            CustomToast.showToast(getContext(),
                    requireContext().getString(R.string.msg_err_unauthorized), CustomToast.ERROR);
            onLogout();
        }
    }

    public void onGoBack() {
        if (getActivity() != null) getActivity().finish();
    }

    @Override
    public void onImageSelected(Uri uri) throws IOException {

    }


    /**
     * The cached profile is applied first, then the option buttons are added according to which
     * row containers the inflated layout provides.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getUserInfo();
        LinearLayout rowFirst = rootView.findViewById(R.id.view_row_1);
        LinearLayout rowSecond = rootView.findViewById(R.id.view_row_2);

        // This runs when the layout has two rows. With company code "THS" (compared
        // case-insensitively), row one gets bind email, link social and close account, and row two
        // gets KYC and change password. For any other code, row one gets bind email and link
        // social, and row two gets change password and close account.
        if (rowFirst != null && rowSecond != null) {
            String companyCode = VS.Companion.getInstance().getPref().getString("company_code", "");
            boolean isVC = "THS".equalsIgnoreCase(companyCode);

            if (isVC) {
                addButtonBindEmail(rowFirst);
                addButtonLinkSocial(rowFirst);
                addButtonCloseAccount(rowFirst);
                addButtonKyc(rowSecond);
                addButtonChangePassword(rowSecond);
            } else {
                addButtonBindEmail(rowFirst);
                addButtonLinkSocial(rowFirst);
                addButtonChangePassword(rowSecond);
                addButtonCloseAccount(rowSecond);

            }
        } else {
            // This runs when the layout has a single row. The order is bind email, then KYC only
            // for "THS", then link social, change password and close account. That gives five
            // buttons for "THS" and four otherwise.
            LinearLayout rowSingle = rootView.findViewById(R.id.view_row_single);

            String companyCode = VS.Companion.getInstance().getPref().getString("company_code", "");
            boolean isVC = "THS".equalsIgnoreCase(companyCode);
            addButtonBindEmail(rowSingle);
            if (isVC) {
                addButtonKyc(rowSingle);
            }
            addButtonLinkSocial(rowSingle);
            addButtonChangePassword(rowSingle);
            addButtonCloseAccount(rowSingle);
        }
    }
}
