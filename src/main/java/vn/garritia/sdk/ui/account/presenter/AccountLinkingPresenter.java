/*
 * Drives the account-linking screen: it loads the signed-in user's profile, links a social login
 * to the account and unlinks one. Each method builds a request and sends it through the shared
 * VSService on an RxJava IO thread, then handles the reply on the Android main thread. Profile
 * loading and unlinking report to the attached AccountLinkingView through sendToView, calling
 * showLoading before the request and hideLoading once an outcome arrives. Linking shows no
 * loading. It reports through CallbackEventBus events, the callback held by CallbackAuthManager
 * and, on success, the SDK's result listener.
 */
package vn.garritia.sdk.ui.account.presenter;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.account.AccountLinkResponse;
import vn.garritia.sdk.data.model.account.AccountLinkingRequest;
import vn.garritia.sdk.data.model.account.AccountUnlinkingRequest;
import vn.garritia.sdk.data.model.account.AccountUnlinkingResponse;
import vn.garritia.sdk.data.model.account.EventBusEnum;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.eventBus.CallbackEventBus;
import vn.garritia.sdk.ui.account.view.AccountLinkingView;
import vn.garritia.sdk.ui.auth.listener.AuthContainerListener;
import vn.garritia.sdk.ui.auth.utils.CallbackAuthManager;
import vn.garritia.sdk.ui.base.BasePresenter;
import vn.garritia.sdk.ui.base.BaseView;
import vn.garritia.sdk.ui.widget.CustomToast;

public class AccountLinkingPresenter extends BasePresenter<AccountLinkingView> {
    private final String TAG = "VIHUB";
    /**
     * Network client created once in the constructor and reused by every request this presenter
     * sends.
     */
    private final VSService vsService;
    public AccountLinkingPresenter() {
        vsService = ServiceUtils.createSgameService();
    }

    /**
     * Fetches the current user's profile, caches selected fields in the SDK preferences, then
     * hands the profile to the view. If the reply fails the isSuccess check, the server message is
     * shown as an error and nothing is cached.
     */
    public void getUserDetail() {
        try {
            sendToView(BaseView::showLoading);
            // The request runs on the IO scheduler and every callback below runs on the main
            // thread, so view methods can be called directly from them.
            vsService.getUserProfile().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UserProfile>() {
                        @Override
                        public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@io.reactivex.rxjava3.annotations.NonNull UserProfile profile) {
                            // A null profile makes onNext do nothing, and loading is then cleared
                            // by onComplete.
                            if (profile != null) {
                                sendToView(view -> {
                                    view.hideLoading();
                                    if (ServiceUtils.isSuccess(profile)) {
                                        // The profile's _id becomes the AppsFlyer customer user
                                        // id, so AppsFlyer can associate its events with this
                                        // account.
                                        AppsFlyerLib.getInstance().setCustomerUserId(profile.getData().get_id());
                                        PreferenceUtils preferenceUtils = VS.Companion.getInstance().getPref();
                                        boolean isSignUp = profile.getData().getIsSignUp();
                                        boolean isBillVerified = profile.getData().getIsBillVerified();
                                        // The flags are stored as the strings "true" or "false".
                                        // For example, isSignUp false is saved under is_sign_up as
                                        // "false", so readers must compare strings rather than
                                        // read booleans.
                                        preferenceUtils.saveString("is_sign_up", String.valueOf(isSignUp));
                                        preferenceUtils.saveString("is_bill_verified", String.valueOf(isBillVerified));
                                        // The whole UserProfile response, not only getData(), is
                                        // serialized with Gson and stored under user_object.
                                        preferenceUtils.saveString("user_object", new Gson().toJson(profile));

                                        view.onGetUserDetailSuccess(profile);
                                    } else {
                                        // Loading is hidden first, then the server message is
                                        // shown, and the preferences are left untouched on this
                                        // path.
                                        view.showError(profile.getMessage());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                            // A failed request ends here instead of in onNext and onComplete, so
                            // loading must also be hidden in this handler.
                            sendToView(view -> {
                                view.showError(e.getMessage());
                                view.hideLoading();
                            });
                        }

                        @Override
                        public void onComplete() {
                            // Runs after onNext on a normal finish, so loading is hidden even when
                            // onNext skipped a null profile.
                            sendToView(BaseView::hideLoading);
                        }
                    });
        } catch (Exception e){
            // Catches only exceptions thrown while building or subscribing the request, before any
            // callback has run. Later failures arrive through onError.
            sendToView(BaseView::hideLoading);
        }
    }

    /**
     * Links a social login to the current account, given the provider type, the provider token and
     * the client id. Failures post LinkAccountFail and call the registered auth callback with a
     * text result. Success posts HandleLinkAccSuccess and calls the SDK result listener; no view
     * method is called.
     */
    public void linkSocial(final String type, final String token, final String client_id) {
        // The callback is read once, before the request is sent, so every branch below, including
        // the asynchronous ones, reports to the callback registered at call time.
        AuthContainerListener cb = CallbackAuthManager.getCallback();
        try {
            AccountLinkingRequest request = new AccountLinkingRequest();
            request.type = type;
            request.token = token;
            request.client_id = client_id;
            // android_sdk always carries the fixed value "androidSDK", while type, token and
            // client_id vary per call.
            request.android_sdk = "androidSDK";
            vsService.linkSocial(request).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AccountLinkResponse>() {
                        @Override
                        public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@io.reactivex.rxjava3.annotations.NonNull AccountLinkResponse response) {
                            if (response != null) {
                                // getStatus false means the server refused the link, and the error
                                // code then decides which text the callback receives.
                                if (!response.getStatus()) {
                                    // Error code 409 shows a local toast built from the
                                    // msg_account_link_err string resource instead of the server
                                    // message. The toast uses the SDK context because this path
                                    // has no view.
                                    if (response.getErrorCode() == 409) {
                                        Context context = VS.Companion.getInstance().getContext();
                                        CustomToast.showToast(context, VS.Companion.getStringResource(R.string.msg_account_link_err), CustomToast.ERROR);
                                        CallbackEventBus.post(EventBusEnum.LinkAccountFail.toString());
                                        if (cb != null) {
                                            // The callback receives the literal "Fail" here,
                                            // whereas the branch below passes the server's
                                            // message. For example, a refusal with code 400 and
                                            // message M leads to cb.onSuccess(M). Each branch
                                            // clears the callback after calling it.
                                            cb.onSuccess("Fail");
                                            CallbackAuthManager.clearCallback();
                                        }
                                    } else {
                                        // Other failures always post LinkAccountFail and pass
                                        // the server message to the callback.
                                        CallbackEventBus.post(EventBusEnum.LinkAccountFail.toString());
                                        if (cb != null) {
                                            cb.onSuccess(response.getMessage());
                                            CallbackAuthManager.clearCallback();
                                        }
                                    }
                                } else {
                                    // On success the result goes to the event bus, then to the
                                    // SDK's result listener with RESULT_OK and the response data
                                    // serialized as Gson JSON. cb is not used on this path.
                                    CallbackEventBus.post(EventBusEnum.HandleLinkAccSuccess.toString());
                                    // 279: action code reported for a completed account link
                                    VS
                                            .Companion.getInstance()
                                            .getHandleResultListener()
                                            .onActionComplete(VS.REQUEST_LINK_ACCOUNT_SUCCESS, VS.RESULT_OK, new Gson().toJson(response.getData()));
                                }
                            }
                        }

                        @Override
                        public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                            // A failed request is handled like a 409 refusal but without the
                            // toast: LinkAccountFail is posted and the callback gets "Fail".
                            CallbackEventBus.post(EventBusEnum.LinkAccountFail.toString());
                            if (cb != null) {
                                cb.onSuccess("Fail");
                                CallbackAuthManager.clearCallback();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            // A synchronous failure while building or subscribing is logged, then reported in the
            // same way as onError.
            Log.e(TAG, "LINK SOCIAL ERR::" + e.getMessage());
            CallbackEventBus.post(EventBusEnum.LinkAccountFail.toString());
            if (cb != null) {
                cb.onSuccess("Fail");
                CallbackAuthManager.clearCallback();
            }
        }
    }

    /**
     * Removes the social login of the given type from the current account. The view gets
     * onUnlinkSocialSuccess or an error message. Success is also passed to the SDK result listener
     * with the response data as Gson JSON.
     */
    public void unlinkSocial(final String type) {
        try {
            sendToView(BaseView::showLoading);
            AccountUnlinkingRequest request = new AccountUnlinkingRequest();
            request.type = type;
            vsService.unlinkSocial(request).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AccountUnlinkingResponse>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {

                                }

                                @Override
                                public void onNext(@NonNull AccountUnlinkingResponse response) {
                                    // As in getUserDetail, a null response leaves loading to
                                    // onComplete.
                                    if (response != null) {
                                        sendToView(view -> {
                                            view.hideLoading();
                                            // The view is told first, then the SDK result
                                            // listener, both on the main thread.
                                            if (response.getStatus()) {
                                                view.onUnlinkSocialSuccess();
                                                // 280: action code reported for a completed unlink
                                                VS
                                                        .Companion.getInstance()
                                                        .getHandleResultListener()
                                                        .onActionComplete(VS.REQUEST_UNLINK_ACCOUNT_SUCCESS, VS.RESULT_OK, new Gson().toJson(response.getData()));
                                            } else {
                                                // A refusal shows the server's message, and nothing
                                                // is sent to the result listener.
                                                view.showError(response.getMessage());
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    sendToView(view -> {
                                        view.showError(e.getMessage());
                                        view.hideLoading();
                                    });
                                }

                                @Override
                                public void onComplete() {
                                    sendToView(BaseView::hideLoading);
                                }
                            }
                    );
        } catch (Exception e) {
            // Synchronous failures are logged under the VIHUB tag with the UNLINK SOCIAL ERR
            // prefix.
            Log.e(TAG, "UNLINK SOCIAL ERR::" + e.getMessage());
        }
    }
}
