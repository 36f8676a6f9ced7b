/*
 * Logs a user in with email and password and routes the outcome to a LoginView. login posts the
 * credentials with the app's client id on the IO scheduler and handles the reply on the main
 * thread, reaching the view only through sendToView. On success the view gets the token set, then
 * a follow-up profile request sets the AppsFlyer customer id and records a successful af_login
 * event. On failure a failed af_login event is recorded and the error code picks which view method
 * runs, with one code opening an age notice dialog instead.
 */
package vn.garritia.sdk.ui.auth.presenter;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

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
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.helpers.QuickLoginHelper;
import vn.garritia.sdk.ui.auth.view.LoginView;
import vn.garritia.sdk.ui.base.BasePresenter;
import vn.garritia.sdk.ui.base.BaseView;
import vn.garritia.sdk.ui.widget.CustomDialog;

public class LoginPresenter extends BasePresenter<LoginView> {

    /**
     * Created once in the constructor and reused for both the login request and the profile
     * request that follows a successful login.
     */
    private final VSService vsService;
    public LoginPresenter() {
        vsService = ServiceUtils.createSgameService();
    }

    /**
     * Sends an af_login event whose af_success is the given value, 1 on success and 0 on failure.
     * The email argument is not added to the event values.
     */
    private void logLoginEvent(String email, Integer success) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_success", success);
        VS.Companion.doAFCustomTracking("af_login", eventValues);
    }

    /**
     * Builds its message from the stored game_name and game_age preferences and shows it in a
     * CustomDialog over QuickLoginHelper.mActivity. When that activity is null it returns without
     * showing anything, since both the strings and the dialog need a Context. The dialog callback
     * only logs what it receives.
     */
    private void showCheckAge() {
        Context activity = QuickLoginHelper.mActivity;
        if (activity == null) return;
        PreferenceUtils preferenceUtils = VS.Companion.getInstance().getPref();
        String gameName = preferenceUtils.getString("game_name");
        String gameAge = preferenceUtils.getString("game_age");
        CustomDialog.showDialog(activity, activity.getString(R.string.lbl_header_dialog_notify), activity.getString(R.string.msg_age_game, gameName, gameAge),
                false, data -> Log.i("VIHUB", "DATA::" + data));
    }

    /**
     * Loading is shown first and hidden on each handled outcome. Both onNext branches hide it
     * before anything else, onError hides it after showing the message, and the catch block hides
     * it if building the request or subscribing throws.
     */
    public void login(String username, String password) {
        try {
            sendToView(BaseView::showLoading);
            // A plain map serves as the request body, so its keys are the field names sent, and
            // the username argument goes out under email.
            Map<String, Object> bodyReq = new HashMap<>();
            bodyReq.put("email", username);
            bodyReq.put("password", password);
            bodyReq.put("client_id", VS.Companion.getStringResource(R.string.currentAppClientID));
            // subscribeOn runs the network call on the IO scheduler and observeOn delivers the
            // reply on the Android main thread, where view calls must happen.
            vsService.login(bodyReq)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LoginResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull LoginResponse loginResponse) {
                            if (loginResponse != null) {
                                sendToView(view -> {
                                    view.hideLoading();
                                    if (ServiceUtils.isSuccess(loginResponse)) {
                                        String accessToken = loginResponse.getData().getAccessToken();
                                        String refreshToken = loginResponse.getData().getRefresh_token();
                                        Long expiresIn = loginResponse.getData().getExpiredTime();
                                        Long refreshExpiresIn = loginResponse.getData().getRefreshExpiredTime();
                                        // The view gets the tokens before the profile request
                                        // starts. The profile observer never calls the view and
                                        // its onError is empty, so a failed profile fetch leaves
                                        // the login itself reported as successful.
                                        view.onLoginSuccess(accessToken, refreshToken, expiresIn, refreshExpiresIn);
                                        vsService.getUserProfile()
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Observer<UserProfile>() {
                                                    @Override
                                                    public void onSubscribe(@NonNull Disposable d) {
                                                    }

                                                    @Override
                                                    public void onNext(@NonNull UserProfile response) {
                                                        if (response != null) {
                                                            if (ServiceUtils.isSuccess(response)) {
                                                                // The customer id is set from the profile's _id
                                                                // before the success event is sent. A failed or
                                                                // errored profile response sends no af_login event
                                                                // at all.
                                                                AppsFlyerLib.getInstance().setCustomerUserId(response.getData().get_id());
                                                                logLoginEvent((String) bodyReq.get("email"), 1);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(@NonNull Throwable e) {
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                    } else {
                                        // Every rejected response records a failed af_login event
                                        // before the error code is examined.
                                        logLoginEvent((String) bodyReq.get("email"), 0);
                                        // Each branch also requires getStatus() to be false. A
                                        // response that isSuccess rejects while its status is true
                                        // skips all four codes and ends in the generic showError.
                                        if (!loginResponse.getStatus() && loginResponse.getErrorCode() == 2) { // Account lock
                                            view.onLoginFailed(loginResponse.getMessage());
                                        } else if (!loginResponse.getStatus() && loginResponse.getErrorCode() == 4) {
                                            // This branch reads the email from the failed
                                            // response's data and passes it to the view with the
                                            // password the user entered, then also shows the
                                            // message as an error.
                                            String email = loginResponse.getData().getEmail();
                                            view.onLoginFailed(loginResponse.getMessage(), email, password);
                                            view.showError(loginResponse.getMessage());
                                        } else if (!loginResponse.getStatus() && loginResponse.getErrorCode() == 18) {
                                            view.onLoginFailed(loginResponse.getMessage(), loginResponse.getData().getStateCode());
                                        } else if (!loginResponse.getStatus() && loginResponse.getErrorCode() == 19) {
                                            // check age
                                            showCheckAge();
                                        } else {
                                            view.showError(loginResponse.getMessage());
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Network or parsing failures show the Throwable's message. Here the
                            // error is shown before loading is hidden, the opposite order from
                            // onNext.
                            sendToView(view -> {
                                view.showError(e.getMessage());
                                view.hideLoading();
                            });
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            // A synchronous failure is only printed to standard output and the loading indicator
            // hidden; the view gets no error message from this path.
            System.out.println("EXCEPTION: " + e);
            sendToView(BaseView::hideLoading);
        }

    }
}
