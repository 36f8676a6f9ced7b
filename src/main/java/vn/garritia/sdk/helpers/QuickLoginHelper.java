/*
 * Wires Facebook and Google sign-in to one of three hosts: a login activity, an auth container
 * activity, or an account activity used for linking. Each getInstance overload stores its host and
 * callback manager in static fields, registers the Facebook callback, registers a Google sign-in
 * result launcher on the host, and gives the host a new GoogleOAuthManager. The on* methods then
 * start a flow. Results come back through the Facebook callback or the launcher, which send the
 * token and the app client ID to the sign-in presenter or the linking presenter, depending on
 * isLinking. Cancel and failure paths pass a text to the pending AuthContainerListener and then
 * clear it. All state is static, so the latest getInstance call decides which host and launcher
 * later calls use.
 */
package vn.garritia.sdk.helpers;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.Arrays;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.GoogleOAuthManager;
import vn.garritia.sdk.ui.account.activity.AccountActivity;
import vn.garritia.sdk.ui.account.presenter.AccountLinkingPresenter;
import vn.garritia.sdk.ui.auth.activity.AuthContainerActivity;
import vn.garritia.sdk.ui.auth.activity.LoginActivity;
import vn.garritia.sdk.ui.auth.listener.AuthContainerListener;
import vn.garritia.sdk.ui.auth.presenter.SigInSocialPresenter;
import vn.garritia.sdk.ui.auth.utils.CallbackAuthManager;

public class QuickLoginHelper {

    /**
     * Created by the login and container overloads. It receives Facebook and Google tokens when
     * isLinking is false, and guest logins from onPlayNow.
     */
    public static SigInSocialPresenter loginPresenter;
    public static AuthContainerActivity authContainerActivity;
    public static AccountActivity acctLinkingActivity;

    public static com.facebook.CallbackManager mcallbackManager;
    /**
     * The only Google launcher. Each overload overwrites it with one registered on its own host,
     * so a launch is handled by the most recently set-up host's result handler.
     */
    private static ActivityResultLauncher<Intent> resultGoogleSignIn;

    public static LoginActivity mActivity;
    /**
     * Routes Facebook results: false sends tokens to sign-in, true to account linking. Only the
     * linking overload can set it to true; the other two reset it to false.
     */
    public static boolean isLinking = false;

    public static AccountLinkingPresenter accountLinkingPresenter;

    public static QuickLoginHelper getInstance(LoginActivity mActivity, com.facebook.CallbackManager callbackManager) {
        // Reset so that a Facebook result after an earlier linking setup goes to sign-in, not
        // linkSocial.
        isLinking = false;
        loginPresenter = new SigInSocialPresenter();

        QuickLoginHelper helper = new QuickLoginHelper();

        QuickLoginHelper.mActivity = mActivity;
        QuickLoginHelper.mcallbackManager = callbackManager;

        // The host and callback manager are stored first because InitFbLogin and InitGoogleLogin
        // read them from the static fields.
        InitFbLogin();
        InitGoogleLogin();

        Context appContext = VS.Companion.getInstance().getContext();
        // The launcher is registered before this manager exists. onLoginWithGoogle and
        // googleSignInResult read the manager from the activity only later, when the user acts.
        mActivity.googleOAuthManager = new GoogleOAuthManager(appContext);

        return helper;
    }

    public static QuickLoginHelper getInstance(AccountActivity acctLinkingActivity, com.facebook.CallbackManager callbackManager,
                                               boolean isLinking) {
        // Taken from the caller here, so the same Facebook callback can route to either presenter.
        // Google results on this host are acted on only when it is true.
        QuickLoginHelper.isLinking = isLinking;
        accountLinkingPresenter = new AccountLinkingPresenter();

        QuickLoginHelper helper = new QuickLoginHelper();

        QuickLoginHelper.acctLinkingActivity = acctLinkingActivity;
        QuickLoginHelper.mcallbackManager = callbackManager;

        InitFbLogin();

        InitGoogleLinking();

        Context appContext = VS.Companion.getInstance().getContext();
        acctLinkingActivity.googleOAuthManager = new GoogleOAuthManager(appContext);

        return helper;
    }

    public static QuickLoginHelper getInstance(AuthContainerActivity authContainerActivity, com.facebook.CallbackManager callbackManager) {
        isLinking = false;
        loginPresenter = new SigInSocialPresenter();

        QuickLoginHelper helper = new QuickLoginHelper();

        QuickLoginHelper.authContainerActivity = authContainerActivity;
        QuickLoginHelper.mcallbackManager = callbackManager;

        InitFbLogin();
        InitGoogleLoginContainer();

        Context appContext = VS.Companion.getInstance().getContext();
        authContainerActivity.googleOAuthManager = new GoogleOAuthManager(appContext);

        return helper;
    }

    private static void InitFbLogin() {
        // Registers a new callback on the LoginManager singleton for the current callback manager.
        // onCancel removes it.
        LoginManager.getInstance().registerCallback(mcallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Sends the Facebook access token, tagged "FACEBOOK", with the client ID
                        // read from app resources.
                        String token = loginResult.getAccessToken().getToken();
                        String clientID = VS.Companion.getInstance().getContext().getString(R.string.currentAppClientID);

                        if (!QuickLoginHelper.isLinking) {
                            loginPresenter.sigInSocial("FACEBOOK", token, clientID);
                        } else {
                            accountLinkingPresenter.linkSocial("FACEBOOK", token, clientID);
                        }

                    }

                    @Override
                    public void onCancel() {
                        Log.e("VIHUB", "onCancel()");
                        AuthContainerListener listener = CallbackAuthManager.getCallback();
                        if (listener != null) {
                            // Cancel is reported through onSuccess with a text, not through an
                            // error path. Clearing afterwards makes the listener fire at most
                            // once.
                            listener.onSuccess("Facebook Cancel");
                            CallbackAuthManager.clearCallback();
                        }
                    }

                    @Override
                    public void onError(@NonNull FacebookException error) {
                        Log.e("VIHUB", "onError()::" + error.getMessage());

                        AuthContainerListener listener = CallbackAuthManager.getCallback();
                        if (listener != null) {
                            listener.onSuccess("Facebook Error");
                            CallbackAuthManager.clearCallback();
                        }
                    }
                });
    }

    private static void InitGoogleLinking() {
        // registerForActivityResult must run before the host activity reaches STARTED, so the
        // overload that calls this must run while the activity is being created.
        resultGoogleSignIn = acctLinkingActivity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Intent intent = result.getData();
                    // When the sign-in screen returns no data Intent, nothing is reported and any
                    // pending listener stays set.
                    if (intent != null) {
                        googleLinkingResult(intent);
                    }
                });
    }

    private static void InitGoogleLogin() {
        resultGoogleSignIn = mActivity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Intent intent = result.getData();
                    if (intent != null) {
                        googleSignInResult(intent);
                    }
                });
    }

    private static void InitGoogleLoginContainer() {
        resultGoogleSignIn = authContainerActivity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {

                    Intent intent = result.getData();
                    if (intent != null) {
                        googleSignInResultContainer(intent);
                    }
                });
    }

    private static void googleLinkingResult(Intent data) {
        acctLinkingActivity.googleOAuthManager.handleSignInResult(data, new GoogleOAuthManager.OnOAuthListener() {
            @Override
            public void onSuccess(String idTokenString, String email) {
                String clientID = VS.Companion.getInstance().getContext().getString(R.string.currentAppClientID);
                // The token is used only in linking mode. If this overload was called with
                // isLinking false, a successful result is dropped without a callback.
                if (isLinking) {
                    accountLinkingPresenter.linkSocial("GOOGLE", idTokenString, clientID);
                    // Signing out right after the token is handed over leaves no Google session in
                    // this manager.
                    acctLinkingActivity.googleOAuthManager.signOut();
                }
            }

            @Override
            public void onFailure(String err) {
                AuthContainerListener listener = CallbackAuthManager.getCallback();
                if (listener != null) {
                    listener.onSuccess("Google Cancel");
                    CallbackAuthManager.clearCallback();
                }
            }
        });
    }

    private static void googleSignInResult(Intent data) {
        mActivity.googleOAuthManager.handleSignInResult(data, new GoogleOAuthManager.OnOAuthListener() {
            @Override
            public void onSuccess(String idTokenString, String email) {
                String clientID = VS.Companion.getInstance().getContext().getString(R.string.currentAppClientID);
                // isLinking is false on this path after the login overload, so this branch is
                // normally taken.
                if (!isLinking) {
                    loginPresenter.sigInSocial("GOOGLE", idTokenString, clientID);
                    mActivity.googleOAuthManager.signOut();
                }
            }

            @Override
            public void onFailure(String err) {
                Log.d("VIHUB", "LOGIN WITH GOOGLE FAIL::" + err);

                AuthContainerListener listener = CallbackAuthManager.getCallback();
                if (listener != null) {
                    listener.onSuccess("Google Cancel");
                    CallbackAuthManager.clearCallback();
                }
            }
        });
    }

    private static void googleSignInResultContainer(Intent data) {
        authContainerActivity.googleOAuthManager.handleSignInResult(data, new GoogleOAuthManager.OnOAuthListener() {
            @Override
            public void onSuccess(String idTokenString, String email) {
                String clientID = VS.Companion.getInstance().getContext().getString(R.string.currentAppClientID);
                // Same flow as googleSignInResult, but reads the manager from the container
                // activity.
                if (!isLinking) {
                    loginPresenter.sigInSocial("GOOGLE", idTokenString, clientID);
                    authContainerActivity.googleOAuthManager.signOut();
                }

            }

            @Override
            public void onFailure(String err) {
                Log.d("VIHUB", "LOGIN WITH GOOGLE FAIL 123::" + err);

                AuthContainerListener listener = CallbackAuthManager.getCallback();
                if (listener != null) {
                    listener.onSuccess("Google Cancel");
                    CallbackAuthManager.clearCallback();
                }
            }
        });
    }

    public static void onCancel() {
        // Removes the callback that InitFbLogin registered for the current mcallbackManager. It
        // notifies no listener.
        LoginManager.getInstance().unregisterCallback(mcallbackManager);
    }

    public static void onFacebookLinking() {
        // Asks for email and public_profile. The result arrives in the InitFbLogin callback, which
        // links only if isLinking is true.
        LoginManager.getInstance().logIn(acctLinkingActivity, Arrays.asList("email", "public_profile"));
    }

    public static void onGoogleLinking() {
        try {
            Context appCtx = VS.Companion.getInstance().getContext();

            // A separate manager built from the app context is used only to build the sign-in
            // intent. The returned result is handled by acctLinkingActivity's own manager in
            // googleLinkingResult.
            GoogleOAuthManager googleOAuthManager = new GoogleOAuthManager(appCtx);
            java.lang.Runnable myRunnable = () -> {
                Intent signInIntent = googleOAuthManager.getSignInIntent();
                resultGoogleSignIn.launch(signInIntent);
            };

            // run() executes on the calling thread, so any exception, including one from a
            // launcher that was never registered, reaches the catch below and is only logged.
            myRunnable.run();
        } catch (Exception e) {
            Log.e("VIHUB", "onGoogleLinking()::" + e.getMessage());
        }
    }

    public static void onLoginWithFB() {
        LoginManager.getInstance().logIn(mActivity, Arrays.asList("email", "public_profile"));
    }

    public static void onLoginWithFBContainer() {
        LoginManager.getInstance().logIn(authContainerActivity, Arrays.asList("email", "public_profile"));
    }

    public static void onLoginWithGoogle() {
        Intent signInIntent = mActivity.googleOAuthManager.getSignInIntent();
        // Goes through the shared launcher, so the result goes to whichever host ran getInstance
        // last.
        resultGoogleSignIn.launch(signInIntent);
    }

    public static void onLoginWithGoogleContainer() {
        Intent signInIntent = authContainerActivity.googleOAuthManager.getSignInIntent();
        resultGoogleSignIn.launch(signInIntent);
    }

    public static void onLogout() {
        LoginManager.getInstance().logOut();
        // Signs out of both providers for the login-screen host.
        mActivity.googleOAuthManager.signOut();
    }

    public static void onLogoutContainer() {
        LoginManager.getInstance().logOut();
        authContainerActivity.googleOAuthManager.signOut();
    }

    public static void onPlayNow() {
        try {
            String clientID = VS.Companion.getInstance().getContext().getString(R.string.currentAppClientID);
            // ANDROID_ID is the fallback device identifier for guest play.
            String deviceID = android.provider.Settings.Secure.getString(
                    VS.Companion.getInstance().getContext().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            String adID = VS.Companion.getAdID();
            // The advertising ID wins when it is non-empty. For example, "" keeps ANDROID_ID. Any
            // exception while reading the IDs is logged, and playNow is not called.
            if (!adID.isEmpty()) {
                deviceID = adID;
            }

            loginPresenter.playNow(clientID, deviceID);
        } catch (Exception e) {
            Log.e("VIHUB", "onPlayNow()::" + e.getMessage());
        }
    }
}
