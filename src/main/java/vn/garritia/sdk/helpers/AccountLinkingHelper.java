/*
 * Drives linking and unlinking of Facebook and Google sign-in for the logged-in SDK account from a
 * host Activity. getInstance keeps the Activity and helpers in static fields and registers a
 * forever observer on CallbackEventBus. linkAccount and unlinkAccount save the chosen provider
 * under account_link, then either start the provider flow or open a password-verify or confirm
 * screen whose outcome comes back as a bus event. The observer resumes the flow on those events,
 * dismisses the progress dialog, shows toasts and reloads the user profile. The host must forward
 * onActivityResult and call onDestroy to remove the observer.
 */
package vn.garritia.sdk.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Observer;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.ArrayList;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.GoogleOAuthManager;
import vn.garritia.sdk.data.model.account.EventBusEnum;
import vn.garritia.sdk.data.model.account.SocialType;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.data.model.account.UserSocialInfo;
import vn.garritia.sdk.eventBus.CallbackEventBus;
import vn.garritia.sdk.helpers.dialog.DialogHelper;
import vn.garritia.sdk.ui.account.activity.AccountLinkingActivity;
import vn.garritia.sdk.ui.account.activity.AccountPasswordVerifyActivity;
import vn.garritia.sdk.ui.account.activity.CustomConfirmActivity;
import vn.garritia.sdk.ui.auth.listener.AuthContainerListener;
import vn.garritia.sdk.ui.auth.utils.CallbackAuthManager;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.ui.widget.ProgressDialog;

public final class AccountLinkingHelper {
    /**
     * All state is static and replaced by each getInstance call, so the Activity passed last is
     * the one used for dialogs and launches.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity mActivity;
    private static ProgressDialog progressDialog;
    private static ActivityResultLauncher<Intent> resultGoogleSignIn;
    /**
     * Request code for the Google sign-in intent; onActivityResult routes any other result to the
     * Facebook CallbackManager.
     */
    private final static int RC_GOOGLE_SIGN_IN = 1001;
    public static GoogleOAuthManager googleOAuthManager;
    public static AccountLinkingActivity accountLinkingActivity;
    public static CallbackManager callbackManager;
    public static AccountLinkingHelperPresenter accountLinkingHelperPresenter;

    /**
     * Reacts to event names posted on CallbackEventBus and ignores unknown ones; because it is
     * observed forever, it also runs while the host Activity is stopped.
     */
    private static final Observer<String> observer = eventName -> {
        if (eventName == null) return;
        if (eventName.equals(EventBusEnum.LinkAccFailMain.toString())) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        // Password verified for linking: the provider flow for the saved account_link starts, then
        // the profile is reloaded.
        if (eventName.equals(EventBusEnum.VerifyPassLinkSuccessMain.toString())) {
            handleLinkAccount();

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            getUserDetail();
        }

        if(eventName.equals(EventBusEnum.LinkAccountFailMain.toString())) {
            Context context = VS.Companion.getInstance().getContext();
            String errMsg = VS.Companion.getStringResource(R.string.msg_account_link_err);
            CustomToast.showToast(context, errMsg, CustomToast.ERROR);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            getUserDetail();
        }

        //dialog password unlink
        if (eventName.equals(
                EventBusEnum.LinkAccSuccessMain.toString()
        )) {
            // The no-argument Handler binds to the current thread's looper, which is the main one
            // because LiveData delivers there; handleUnlink runs 100 ms later.
            new Handler().postDelayed(() -> {
                handleUnlink();
            }, 100);
        }
        // Unlinks straight away, without running checkUnlinkValid again.
        if (eventName.equals(EventBusEnum.VerifyPassUnlinkSuccessMain.toString())) {
            unLinkSocial();
        }
        if (eventName.equals(EventBusEnum.LinkAccountSuccessMain.toString())) {
            Context context = VS.Companion.getInstance().getContext();
            String msgSuccess = context.getString(R.string.msg_link_account_scc);
            CustomToast.showToast(context, msgSuccess, CustomToast.SUCCESS);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            getUserDetail();
        }
        if (eventName.equals(EventBusEnum.UnlinkAccountSuccessMain.toString())) {
            Context context = VS.Companion.getInstance().getContext();
            String msgSuccess = context.getString(R.string.msg_unlink_account_scc);
            CustomToast.showToast(context, msgSuccess, CustomToast.SUCCESS);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            getUserDetail();
        }
    };

    /**
     * Returns true when the user is not logged in, meaning no profile could be parsed from
     * user_object, and shows a link- or unlink-specific error toast. An empty stored string parses
     * to null with Gson, so it counts as logged out.
     */
    private static boolean checkHasLogin(boolean isLink) {
        PreferenceUtils preferenceUtils = VS.Companion.getInstance().getPref();
        String userObject = preferenceUtils.getString("user_object", "");
        UserProfile userProfile = new Gson().fromJson(userObject, UserProfile.class);
        if (userProfile == null) {
            Context context = VS.Companion.getInstance().getContext();
            String errMsgLinkAccount = VS.Companion.getStringResource(R.string.msg_check_login_link_account);
            CustomToast.showToast(context,
                    !isLink ? VS.Companion.getStringResource(R.string.msg_check_login_unlink_account) : errMsgLinkAccount,
                    CustomToast.ERROR);
            return true;
        }
        return false;
    }

    //check dialog valid cases
    private static boolean checkLinkValid() {
        // Check if user has logged in
        if (checkHasLogin(true)) {
            return false;
        }
        // Get user information from sharedPreferences
        String userObject = VS.Companion.getInstance().getPref().getString("user_object", "");
        UserProfile userProfile = new Gson().fromJson(userObject, UserProfile.class);
        if (userProfile == null) {
            return false;
        }
        // An account with its own password must confirm it first: the verify screen opens, false
        // stops linkAccount, and linking resumes when VerifyPassLinkSuccessMain reaches the
        // observer. Only default-password accounts go on to link directly.
        if (!userProfile.getData().getIsDefaultPw()) {
            Intent intent = new Intent(mActivity, AccountPasswordVerifyActivity.class);
            intent.putExtra("activity", "accountLinkingMain");
            intent.putExtra("type", "linkAccount");
            mActivity.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * Returns true only in the two default-password cases below; the other paths open a screen or
     * dialog, or find no stored profile, and return false so the caller stops. Example: default
     * password with only Google connected shows the notice dialog and returns false.
     */
    private static boolean checkUnlinkValid() {
        String userObject = VS.Companion.getInstance().getPref().getString("user_object", "");
        if (userObject.isEmpty()) {
            return false;
        }
        UserProfile userProfile = new Gson().fromJson(userObject, UserProfile.class);
        boolean isDefaultPassword = userProfile.getData().getIsDefaultPw();
        boolean isFacebookLinked = false;
        boolean isGoogleLinked = false;
        // The loop only sets flags, so a provider listed more than once counts as linked if any of
        // its entries is connected.
        for (UserSocialInfo socialInfo : userProfile.getData().getSocialInfo()) {
            if (socialInfo.type.equals(SocialType.FACEBOOK.toString()) && socialInfo.connected) {
                isFacebookLinked = true;
            }
            if (socialInfo.type.equals(SocialType.GOOGLE.toString()) && socialInfo.connected) {
                isGoogleLinked = true;
            }
        }

        //case 1: user has an own password, request password input
        if (!isDefaultPassword) {
            Intent intent = new Intent(mActivity, AccountPasswordVerifyActivity.class);
            intent.putExtra("activity", "accountLinkingMain");
            intent.putExtra("type", "unlinkAccount");
            mActivity.startActivity(intent);
            return false;
        }

        //case 2: default password, both Facebook and Google linked, one of them can be unlinked
        if (isFacebookLinked && isGoogleLinked) {
            return true;
        }
        //case 3: default password, neither Facebook nor Google linked
        if (!isFacebookLinked && !isGoogleLinked) {
            return true;
        }
        //case 4: fail case (default password, only one of Facebook and Google linked)
        String title = mActivity.getString(R.string.lbl_header_dialog_notify);
        String msg = mActivity.getString(R.string.v2_msg_unlink_account_notify);
        String btnLabel = mActivity.getString(R.string.btn_Close);
        DialogHelper.INSTANCE.showCloseDialog(mActivity, title, msg, btnLabel);
        return false;
    }

    /**
     * Opens the confirm screen only for a logged-in user; the unlink itself starts when a
     * LinkAccSuccessMain or VerifyPassUnlinkSuccessMain event reaches the observer.
     */
    private static void confirmRequestUnlink() {
        if (checkHasLogin(false)) return;
        String msg = mActivity.getString(R.string.msg_unlink_account_request);
        Intent intent = new Intent(mActivity, CustomConfirmActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("activity", "accountLinkingMain");
        mActivity.startActivity(intent);
    }

    /**
     * Re-creates every static helper on each call and registers the observer again; LiveData
     * ignores re-adding the same forever observer. Registering delivers the bus's latest event to
     * the observer at once, if one was ever posted. Must be called on the main thread.
     */
    public static AccountLinkingHelper getInstance(Activity activity) {
        mActivity = activity;
        progressDialog = new ProgressDialog(mActivity);
        accountLinkingHelperPresenter = new AccountLinkingHelperPresenter();
        Context context = VS.Companion.getInstance().getContext();
        googleOAuthManager = new GoogleOAuthManager(context);
        accountLinkingActivity = new AccountLinkingActivity();
        callbackManager = CallbackManager.Factory.create();
        InitFbLogin();
        CallbackEventBus.getEvents().observeForever(observer);
        return new AccountLinkingHelper();
    }

    private static void getUserDetail() {
        accountLinkingHelperPresenter.getUserDetail();
    }

    /**
     * On success the Google ID token goes to linkSocial with the app's client ID and the Google
     * session is signed out. On failure the pending auth callback, if any, receives "Google
     * Cancel" through onSuccess and is then cleared.
     */
    private static void googleLinkingResult(Intent data) {
        googleOAuthManager.handleSignInResult(data, new GoogleOAuthManager.OnOAuthListener() {
            @Override
            public void onSuccess(String idToken, String accountName) {
                Context context = VS.Companion.getInstance().getContext();
                String appClientId = context.getString(R.string.currentAppClientID);
                progressDialog.show();
                accountLinkingHelperPresenter.linkSocial("GOOGLE", idToken, appClientId);
                googleOAuthManager.signOut();
            }

            @Override
            public void onFailure(String error) {
                AuthContainerListener callback = CallbackAuthManager.getCallback();
                if (callback != null) {
                    callback.onSuccess("Google Cancel");
                    CallbackAuthManager.clearCallback();
                }
            }
        });
    }

    /**
     * Any saved value other than FACEBOOK or GOOGLE starts no flow.
     */
    private static void handleLinkAccount() {
        String accountLink = VS.Companion.getInstance().getPref().getString("account_link", "");
        if (accountLink.equals("FACEBOOK")) {
            onFacebookLinking();
        }
        if (accountLink.equals("GOOGLE")) {
            initGoogleLinking();
        }
    }

    private static void handleUnlink() {
        if(!checkUnlinkValid()) return;
        unLinkSocial();
    }

    /**
     * Facebook results arrive through callbackManager, which onActivityResult feeds. Success links
     * with the Facebook access token and then logs out of Facebook, so no Facebook session stays
     * open; cancel and error only close the dialog, error also showing a toast.
     */
    private static void InitFbLogin() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String accessToken = loginResult.getAccessToken().getToken();
                String appClientId = VS.Companion.getInstance().getContext().getString(R.string.currentAppClientID);
                if (progressDialog != null) {
                    progressDialog.show();
                }
                accountLinkingHelperPresenter.linkSocial("FACEBOOK", accessToken, appClientId);
                LoginManager.getInstance().logOut();
            }

            @Override
            public void onCancel() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(@NonNull FacebookException error) {
                CustomToast.showToast(VS.Companion.getInstance().getContext(), error.getMessage(), CustomToast.ERROR);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private static void initGoogleLinking() {
        Intent signInIntent = googleOAuthManager.getSignInIntent();
        // The result arrives in the host Activity's onActivityResult, which must forward it to
        // this class's onActivityResult.
        mActivity.startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A Google result that was cancelled or carries no data goes to callbackManager instead,
        // so googleLinkingResult and its failure callback are not reached for it.
        if (requestCode == RC_GOOGLE_SIGN_IN && resultCode == Activity.RESULT_OK && data != null) {
            googleLinkingResult(data);
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onDestroy() {
        // Only the observer is removed; the static Activity and helpers stay set until the next
        // getInstance.
        CallbackEventBus.getEvents().removeObserver(observer);
        Log.i("VIHUB", "AccountLinkingHelper onDestroy");
    }

    private static void onFacebookLinking() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("public_profile");
        LoginManager.getInstance().logIn(mActivity, permissions);
    }

    /**
     * Sends the unlink for whichever provider was last saved under account_link; the progress
     * dialog is dismissed only by the observer's event branches.
     */
    private static void unLinkSocial() {
        String accountLink = VS.Companion.getInstance().getPref().getString("account_link", "");
        if (progressDialog != null) {
            progressDialog.show();
        }
        accountLinkingHelperPresenter.unlinkSocial(accountLink);
    }

    /**
     * account_link is saved before the checks so that a later verify-password event resumes with
     * the same provider.
     */
    public void linkAccount(String accountLink) {
        VS.Companion.getInstance().getPref().saveString("account_link", accountLink);
        if(!checkLinkValid()) return;
        handleLinkAccount();
    }

    /**
     * Unlinking always goes through the confirm screen first; the provider is read back from
     * account_link when the unlink request is finally sent.
     */
    public void unlinkAccount(String accountLink) {
        VS.Companion.getInstance().getPref().saveString("account_link", accountLink);
        confirmRequestUnlink();
    }
}
