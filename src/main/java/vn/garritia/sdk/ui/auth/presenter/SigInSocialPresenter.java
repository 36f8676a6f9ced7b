/*
 * Signs a user in through quick play or a social provider token and reports through toasts,
 * preferences, analytics and the shared CallbackAuthManager listener rather than the presenter's
 * view. playNow and sigInSocial share one path: capture the listener, send the request on the IO
 * scheduler, and on a successful reply save the four token values and fetch the user profile. A
 * successful profile sets the AppsFlyer customer id, logs a registration or login event, stores
 * the sign-up and billing flags, reports "Success" and finishes all activities. Failures report
 * "Error" and, by error code, open an age dialog, an unlock screen or a toast.
 */
package vn.garritia.sdk.ui.auth.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.LoginResponse;
import vn.garritia.sdk.data.model.account.AppsFlyerSource;
import vn.garritia.sdk.data.model.account.PlayNowRequest;
import vn.garritia.sdk.data.model.account.SocialRequest;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.helpers.QuickLoginHelper;
import vn.garritia.sdk.ui.auth.activity.AuthUnlockAccActivity;
import vn.garritia.sdk.ui.auth.listener.AuthContainerListener;
import vn.garritia.sdk.ui.auth.utils.CallbackAuthManager;
import vn.garritia.sdk.ui.auth.view.LoginActivityView;
import vn.garritia.sdk.ui.base.BasePresenter;
import vn.garritia.sdk.ui.widget.CustomDialog;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.Utils;

public class SigInSocialPresenter extends BasePresenter<LoginActivityView> {
    /**
     * One client per presenter instance, used for the sign-in request and the profile request that
     * follows it in both methods.
     */
    VSService vsService = ServiceUtils.createSgameService();

    /**
     * Both login event helpers send af_login with only af_success set, 1 here and 0 in
     * logLoginFailedEvent. Their profile and type arguments do not reach the event values.
     */
    private void logLoginEvent(UserProfile profile, String type) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_success", 1);
        VS.Companion.doAFCustomTracking("af_login", eventValues);
    }
    private void logLoginFailedEvent(String type) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_success", 0);
        VS.Companion.doAFCustomTracking("af_login", eventValues);
    }

    /**
     * The registration event carries the label passed in as af_registration_method: "Quickplay"
     * from playNow, "Google" or "Facebook" from sigInSocial.
     */
    private void logRegistrationComplete(UserProfile profile, String type) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_registration_method", type);
        VS.Companion.doAFCustomTracking("af_complete_registration", eventValues);
    }

    /**
     * Unlike LoginPresenter's version, this falls back to QuickLoginHelper.authContainerActivity
     * when mActivity is null instead of returning. The message is built from the stored game_name
     * and game_age, and the dialog callback only logs its data.
     */
    private void showCheckAge() {
        Context activity = QuickLoginHelper.mActivity;
        if (activity == null)
            activity = QuickLoginHelper.authContainerActivity;
        PreferenceUtils preferenceUtils = VS.Companion.getInstance().getPref();
        String gameName = preferenceUtils.getString("game_name");
        String gameAge = preferenceUtils.getString("game_age");
        CustomDialog.showDialog(activity, activity.getString(R.string.lbl_header_dialog_notify), activity.getString(R.string.msg_age_game, gameName, gameAge),
                false, data -> Log.i("VIHUB", "DATA::" + data));
    }

    /**
     * The callback is read once at call time. clearCallback empties CallbackAuthManager but not
     * this local reference. So after a profile fetch, the same listener receives "Success" (or
     * "Error" when the profile failed) from onNext and then "Complete" from onComplete.
     */
    public void playNow(String gameId, String androidId) {
        // Every exit below, including the catch block, reports through this captured reference and
        // then clears the manager. A null callback just skips those reports, while toasts,
        // preferences and navigation still happen.
        AuthContainerListener callback = CallbackAuthManager.getCallback();

        try {
            // Building the body sits inside the try, so a failure in Utils.getAppsFlyerData or in
            // the Gson logging lands in the catch and reports "Error" before any request is sent.
            AppsFlyerSource appsFlyerSource = Utils.getAppsFlyerData();
            PlayNowRequest body = new PlayNowRequest();
            // gameId travels as client_id and androidId as device_id, with type fixed to PLAY_NOW.
            body.client_id = gameId;
            body.device_id = androidId;
            body.type = "PLAY_NOW";
            body.appsflyer_source = appsFlyerSource;
            Log.i("VIHUB", "PLAY NOW BODY::" + new Gson().toJson(body));

            // The request runs on the IO scheduler and every callback below runs on the main
            // thread, where the toasts, dialogs and activity changes happen.
            vsService.playNow(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LoginResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull LoginResponse response) {
                            if (response != null) {
                                // vsCompanion is captured by the nested profile observer, which
                                // reads preferences through it again and calls doGetProfile on it.
                                VS.Companion vsCompanion = VS.Companion;
                                PreferenceUtils preferenceUtils = vsCompanion.getInstance().getPref();
                                vsCompanion.getInstance().getHandleResultListener();
                                // A successful reply saves the tokens before the profile request
                                // is subscribed, so they are already stored whatever the profile
                                // outcome.
                                if (ServiceUtils.isSuccess(response)) {
                                    String accessToken = response.getData().getAccessToken();
                                    String refreshToken = response.getData().getRefresh_token();
                                    Long expiresIn = response.getData().getExpiredTime();
                                    Long refreshExpiresIn = response.getData().getRefreshExpiredTime();
                                    preferenceUtils.saveString("access_token", accessToken);
                                    preferenceUtils.saveString("refresh_token", refreshToken);
                                    // String.valueOf takes the Object overload for a Long, so a
                                    // null expiry is saved as the text "null" instead of throwing,
                                    // while 3600 would be saved as "3600".
                                    preferenceUtils.saveString("expires_in", String.valueOf(expiresIn));
                                    preferenceUtils.saveString("refresh_expires_in", String.valueOf(refreshExpiresIn));
                                    vsService.getUserProfile()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<UserProfile>() {
                                                @Override
                                                public void onSubscribe(@NonNull Disposable d) {
                                                }

                                                @Override
                                                public void onNext(@NonNull UserProfile responseProfile) {
                                                    if (responseProfile != null) {
                                                        Context context = VS.Companion.getInstance().getContext();
                                                        // A failed profile response shows its message and
                                                        // reports "Error".
                                                        if (ServiceUtils.isSuccess(responseProfile)) {
                                                            // The listener hears "Success" before the analytics,
                                                            // preference writes, toast and activity teardown
                                                            // below run, and the manager is cleared right after.
                                                            if (callback != null) {
                                                                callback.onSuccess("Success");
                                                                CallbackAuthManager.clearCallback();
                                                            }
                                                            // method comes from the quick-play response, not the
                                                            // profile. REGISTER logs af_complete_registration,
                                                            // and any other value logs af_login.
                                                            String method = response.getData().getMethod();
                                                            // Setting the customer id before the event call
                                                            // means the registration or login event is sent
                                                            // after the profile id is in place.
                                                            AppsFlyerLib.getInstance().setCustomerUserId(responseProfile.getData().get_id());
                                                            if (method.equals("REGISTER"))
                                                                logRegistrationComplete(responseProfile, "Quickplay");
                                                            else logLoginEvent(responseProfile, "Quickplay");

                                                            PreferenceUtils preferenceUtils = vsCompanion.getInstance().getPref();
                                                            boolean isSignUp = responseProfile.getData().getIsSignUp();
                                                            boolean isBillVerified = responseProfile.getData().getIsBillVerified();
                                                            // The sign-up and billing flags are stored as the
                                                            // strings "true" or "false", alongside the tokens
                                                            // saved earlier.
                                                            preferenceUtils.saveString("is_sign_up", String.valueOf(isSignUp));
                                                            preferenceUtils.saveString("is_bill_verified", String.valueOf(isBillVerified));
                                                            // The profile refresh and success toast come after
                                                            // every preference write. finishAllActivities runs
                                                            // last, so the screens close only once the session
                                                            // data is stored.
                                                            vsCompanion.doGetProfile();
                                                            CustomToast.showToast(context, vsCompanion.getStringResource(R.string.msg_login_success), CustomToast.SUCCESS);
                                                            ActivityHelper.finishAllActivities();
                                                        } else {
                                                            // The tokens saved from the quick-play response stay
                                                            // in preferences when the profile is rejected.
                                                            CustomToast.showToast(context, responseProfile.getMessage(), CustomToast.ERROR);
                                                            if (callback != null) {
                                                                callback.onSuccess("Error");
                                                                CallbackAuthManager.clearCallback();
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(@NonNull Throwable e) {
                                                    // RxJava ends a stream with either onError or
                                                    // onComplete, so this path reports "Error" once and
                                                    // never reaches the "Complete" report.
                                                    CustomToast.showToast(VS.Companion.getInstance().getContext(), e.getMessage(), CustomToast.ERROR);
                                                    if (callback != null) {
                                                        callback.onSuccess("Error");
                                                        CallbackAuthManager.clearCallback();
                                                    }
                                                }

                                                @Override
                                                public void onComplete() {
                                                    if (callback != null) {
                                                        callback.onSuccess("Complete");
                                                        CallbackAuthManager.clearCallback();
                                                    }
                                                }
                                            });
                                } else {
                                    // A rejected quick-play reply reports "Error" first. Unlike
                                    // the same branch in sigInSocial, no failed af_login event is
                                    // logged here.
                                    if (callback != null) {
                                        callback.onSuccess("Error");
                                        CallbackAuthManager.clearCallback();
                                    }
                                    // Code 19 opens the age dialog. Code 2 opens
                                    // AuthUnlockAccActivity and then calls
                                    // ActivityHelper.finishAllActivities. Any other code shows the
                                    // server message as an error toast.
                                    if (response.getErrorCode() == 19) {
                                        showCheckAge();
                                    } else if (response.getErrorCode() == 2) {
                                        Activity activity = vsCompanion.getInstance().getActivity();
                                        // The VS activity is both the Intent's context and the
                                        // caller of startActivity, and the server message travels
                                        // under the "message" extra.
                                        Intent intent = new Intent(activity, AuthUnlockAccActivity.class);
                                        intent.putExtra("message", response.getMessage());
                                        activity.startActivity(intent);
                                        ActivityHelper.finishAllActivities();
                                    } else
                                        CustomToast.showToast(vsCompanion.getInstance().getContext(), response.getMessage(), CustomToast.ERROR);
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Network or parsing errors on the first request get the same toast
                            // and "Error" report as a failed profile request.
                            CustomToast.showToast(VS.Companion.getInstance().getContext(), e.getMessage(), CustomToast.ERROR);
                            if (callback != null) {
                                callback.onSuccess("Error");
                                CallbackAuthManager.clearCallback();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            // String.valueOf turns a missing exception message into the text "null" before
            // logging, and the listener still gets "Error".
            Log.e("VIHUB", String.valueOf(e.getMessage()));
            if (callback != null) {
                callback.onSuccess("Error");
                CallbackAuthManager.clearCallback();
            }
        }
    }

    /**
     * Follows the same path as playNow for a provider token: the listener is captured once at
     * entry. A successful profile also ends the Facebook SDK session and clears WebView cookies
     * before reporting "Success".
     */
    public void sigInSocial(String type, String token, String client_id) {
        AuthContainerListener callback = CallbackAuthManager.getCallback();
        try {
            AppsFlyerSource appsFlyerSource = Utils.getAppsFlyerData();
            SocialRequest body = new SocialRequest();
            body.type = type;
            body.token = token;
            body.client_id = client_id;
            // Every social request carries the fixed android_sdk value alongside the provider
            // type, token and attribution data.
            body.android_sdk = "androidSDK";
            body.appsflyer_source = appsFlyerSource;

            vsService.signInSocial(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LoginResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull LoginResponse responseSocial) {
                            if (responseSocial != null) {
                                // Preferences are fetched once here and reused by the nested
                                // profile observer for the flag writes.
                                PreferenceUtils preferenceUtils = VS.Companion.getInstance().getPref();
                                if (ServiceUtils.isSuccess(responseSocial)) {
                                    String accessToken = responseSocial.getData().getAccessToken();
                                    String refreshToken = responseSocial.getData().getRefresh_token();
                                    Long expiresIn = responseSocial.getData().getExpiredTime();
                                    Long refreshExpiresIn = responseSocial.getData().getRefreshExpiredTime();
                                    preferenceUtils.saveString("access_token", accessToken);
                                    preferenceUtils.saveString("refresh_token", refreshToken);
                                    preferenceUtils.saveString("expires_in", String.valueOf(expiresIn));
                                    preferenceUtils.saveString("refresh_expires_in", String.valueOf(refreshExpiresIn));
                                    vsService.getUserProfile()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<UserProfile>() {
                                                @Override
                                                public void onSubscribe(@NonNull Disposable d) {
                                                }

                                                @Override
                                                public void onNext(@NonNull UserProfile responseProfile) {
                                                    if (responseProfile != null) {
                                                        if (ServiceUtils.isSuccess(responseProfile)) {
                                                            String method = responseSocial.getData().getMethod();
                                                            AppsFlyerLib.getInstance().setCustomerUserId(responseProfile.getData().get_id());
                                                            // This cleanup runs for every successful social
                                                            // sign-in, Google included, since it does not check
                                                            // type. The Facebook login is logged out, WebView
                                                            // cookies are removed and flushed, and any current
                                                            // Facebook AccessToken is cleared.
                                                            LoginManager.getInstance().logOut();
                                                            // removeAllCookies is given no callback; flush then
                                                            // asks the cookie store to persist its current
                                                            // state.
                                                            CookieManager.getInstance().removeAllCookies(null);
                                                            CookieManager.getInstance().flush();
                                                            // The log records only whether a token was still
                                                            // present, and setCurrentAccessToken(null) is called
                                                            // only in that case.
                                                            AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                                            Log.i("VIHUB","accessToken::" + (accessToken != null));
                                                            if (accessToken != null) {
                                                                AccessToken.setCurrentAccessToken(null);
                                                            }
                                                            if (callback != null) {
                                                                callback.onSuccess("Success");
                                                                CallbackAuthManager.clearCallback();
                                                            }
                                                            // Only the exact string "GOOGLE" gives the Google
                                                            // label. Any other type, such as "google" in lower
                                                            // case, is logged as Facebook.
                                                            String accType = type.equals("GOOGLE") ? "Google" : "Facebook";
                                                            if (method.equals("REGISTER"))
                                                                logRegistrationComplete(responseProfile, accType);
                                                            else logLoginEvent(responseProfile, accType);


                                                            boolean isSignUp = responseProfile.getData().getIsSignUp();
                                                            boolean isBillVerified = responseProfile.getData().getIsBillVerified();
                                                            preferenceUtils.saveString("is_sign_up", String.valueOf(isSignUp));
                                                            preferenceUtils.saveString("is_bill_verified", String.valueOf(isBillVerified));
                                                            // As in playNow, the profile refresh and success
                                                            // toast follow the preference writes, and
                                                            // finishAllActivities runs last.
                                                            VS.Companion.doGetProfile();
                                                            CustomToast.showToast(VS.Companion.getInstance().getContext(), VS.Companion.getStringResource(R.string.msg_login_success), CustomToast.SUCCESS);
                                                            ActivityHelper.finishAllActivities();
                                                        } else {
                                                            // The tokens saved from the social response stay in
                                                            // preferences when the profile is rejected.
                                                            CustomToast.showToast(VS.Companion.getInstance().getContext(), responseProfile.getMessage(), CustomToast.ERROR);
                                                            if (callback != null) {
                                                                callback.onSuccess("Error");
                                                                CallbackAuthManager.clearCallback();
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(@NonNull Throwable e) {
                                                    CustomToast.showToast(VS.Companion.getInstance().getContext(), e.getMessage(), CustomToast.ERROR);
                                                    if (callback != null) {
                                                        callback.onSuccess("Error");
                                                        CallbackAuthManager.clearCallback();
                                                    }
                                                }

                                                @Override
                                                public void onComplete() {
                                                    if (callback != null) {
                                                        callback.onSuccess("Complete");
                                                        CallbackAuthManager.clearCallback();
                                                    }
                                                }
                                            });
                                } else {
                                    // After reporting "Error" this branch also logs a failed
                                    // af_login event. It then routes by error code the same way as
                                    // playNow: 19 to the age dialog, 2 to the unlock screen,
                                    // anything else to a toast.
                                    if (callback != null) {
                                        callback.onSuccess("Error");
                                        CallbackAuthManager.clearCallback();
                                    }
                                    logLoginFailedEvent(type);
                                    if (responseSocial.getErrorCode() == 19) {
                                        showCheckAge();
                                    } else if (responseSocial.getErrorCode() == 2) {
                                        Activity activity = VS.Companion.getInstance().getActivity();
                                        Intent intent = new Intent(activity, AuthUnlockAccActivity.class);
                                        intent.putExtra("message", responseSocial.getMessage());
                                        activity.startActivity(intent);
                                        ActivityHelper.finishAllActivities();
                                    } else
                                        CustomToast.showToast(VS.Companion.getInstance().getContext(), responseSocial.getMessage(), CustomToast.ERROR);
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // A failed first request shows the Throwable's message and reports
                            // "Error"; no failed af_login event is logged on this path.
                            CustomToast.showToast(VS.Companion.getInstance().getContext(), e.getMessage(), CustomToast.ERROR);
                            if (callback != null) {
                                callback.onSuccess("Error");
                                CallbackAuthManager.clearCallback();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            // As in playNow, a synchronous failure is logged and the captured listener gets
            // "Error".
            Log.e("VIHUB", String.valueOf(e.getMessage()));
            if (callback != null) {
                callback.onSuccess("Error");
                CallbackAuthManager.clearCallback();
            }
        }
    }
}
