/*
 * Handles account requests against the remote service: it fetches the user profile, links a social
 * account and unlinks one. Each public method shows loading on the view, then subscribes to a
 * VSService call that runs on the RxJava IO scheduler and reports back on the Android main thread.
 * Results go out as string events on CallbackEventBus, and link or unlink success also goes to the
 * VS result listener as a JSON payload. A successful profile fetch is also saved to preferences
 * and sets the AppsFlyer customer user id.
 */
package vn.garritia.sdk.helpers;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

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
import vn.garritia.sdk.ui.auth.utils.CallbackAuthManager;
import vn.garritia.sdk.ui.base.BasePresenter;
import vn.garritia.sdk.ui.base.BaseView;

public class AccountLinkingHelperPresenter extends BasePresenter<AccountLinkingView> {
    private final String TAG = "VIHUB";
    /**
     * Created once in the constructor and shared by all three requests; each method calls it again
     * to get a new request stream.
     */
    private final VSService vsService;

    public AccountLinkingHelperPresenter() {
        vsService = ServiceUtils.createSgameService();
    }

    public void getUserDetail() {
        try {
            // Loading is shown before the request is built; no method in this class hides it
            // again.
            sendToView(BaseView::showLoading);
            vsService.getUserProfile()
                    // Run on a background thread
                    .subscribeOn(Schedulers.io())
                    // Be notified on the main thread
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UserProfile>() {
                        // The Disposable is not kept, so nothing here cancels a request that is
                        // still running.
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull UserProfile res) {
                            // Only a non-null response that ServiceUtils.isSuccess accepts is
                            // handled; any other response posts no event at all.
                            if (res != null && ServiceUtils.isSuccess(res)) {
                                // set appsflyer user id
                                AppsFlyerLib.getInstance().setCustomerUserId(res.getData().get_id());

                                // save user detail to pref
                                PreferenceUtils pref = VS.Companion.getInstance().getPref();
                                // Both flags are stored as text through String.valueOf, so readers
                                // of these keys must parse the strings back.
                                String isSignup = String.valueOf(res.getData().getIsSignUp());
                                String isBillVerified = String.valueOf(res.getData().getIsBillVerified());
                                pref.saveString("is_sign_up", isSignup);
                                pref.saveString("is_bill_verified", isBillVerified);

                                // The whole response wrapper is serialized, not only its data
                                // field.
                                String userObjectJson = new Gson().toJson(res);
                                pref.saveString("user_object", userObjectJson);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Any transport or parsing failure counts as the general link failure
                            // event, the same one the catch block below posts.
                            CallbackEventBus.post(EventBusEnum.LinkAccFailMain.toString());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            // The catch only sees exceptions thrown while the request is built and subscribed;
            // failures during the request itself arrive in onError.
            Log.e(TAG, "USER DETAIL ERR::" + e.getMessage());
            CallbackEventBus.post(EventBusEnum.LinkAccFailMain.toString());
        }
    }

    public void linkSocial(String type, String token, String client_id) {
        CallbackAuthManager.getCallback();
        try {
            AccountLinkingRequest linkData = new AccountLinkingRequest();
            linkData.type = type;
            linkData.token = token;
            linkData.client_id = client_id;
            // A fixed marker value sent with every link request.
            linkData.android_sdk = "androidSDK";
            sendToView(BaseView::showLoading);
            vsService.linkSocial(linkData)
                    .subscribeOn(Schedulers.io())
                    // Be notified on the main thread
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AccountLinkResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull AccountLinkResponse response) {
                            // A null response is ignored silently.
                            if (response != null) {
                                if (response.getStatus()) {
                                    // Success sends two signals in this order: the event bus post,
                                    // then the result listener with REQUEST_LINK_ACCOUNT_SUCCESS
                                    // and the response data as JSON.
                                    CallbackEventBus.post(EventBusEnum.LinkAccountSuccessMain.toString());
                                    VS.Companion.getInstance().getHandleResultListener().onActionComplete(VS.REQUEST_LINK_ACCOUNT_SUCCESS, VS.RESULT_OK, new Gson().toJson(response.getData()));
                                } else {
                                    // Error codes 409 and 404 post LinkAccountFailMain, and every
                                    // other code posts LinkAccFailMain, so a listener can tell
                                    // them apart; a 500, for example, gives LinkAccFailMain.
                                    if (response.getErrorCode() == 409 || response.getErrorCode() == 404) {
                                        CallbackEventBus.post(EventBusEnum.LinkAccountFailMain.toString());
                                    } else {
                                        CallbackEventBus.post(EventBusEnum.LinkAccFailMain.toString());

                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            CallbackEventBus.post(EventBusEnum.LinkAccFailMain.toString());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "LINK SOCIAL ERR::" + e.getMessage());
            CallbackEventBus.post(EventBusEnum.LinkAccFailMain.toString());
        }
    }

    public void unlinkSocial(String type) {
        try {
            sendToView(BaseView::showLoading);
            AccountUnlinkingRequest req = new AccountUnlinkingRequest();
            req.type = type;
            vsService.unlinkSocial(req)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AccountUnlinkingResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull AccountUnlinkingResponse response) {
                            // The full response is logged before the null check, so a null
                            // response is logged as the JSON text null.
                            Log.i(TAG, "UNLINK RS::" + new Gson().toJson(response));
                            if (response != null) {
                                if (response.getStatus()) {
                                    CallbackEventBus.post(EventBusEnum.UnlinkAccountSuccessMain.toString());
                                    VS.Companion.getInstance().getHandleResultListener().onActionComplete(VS.REQUEST_UNLINK_ACCOUNT_SUCCESS, VS.RESULT_OK, new Gson().toJson(response.getData()));
                                } else {
                                    // Unlink failures reuse the link failure events, so the event
                                    // alone does not show whether a link or an unlink failed.
                                    if (response.getErrorCode() == 409 || response.getErrorCode() == 404) {
                                        CallbackEventBus.post(EventBusEnum.LinkAccountFailMain.toString());
                                    } else {
                                        CallbackEventBus.post(EventBusEnum.LinkAccFailMain.toString());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            CallbackEventBus.post(EventBusEnum.LinkAccFailMain.toString());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "UNLINK SOCIAL ERR::" + e.getMessage());
            CallbackEventBus.post(EventBusEnum.LinkAccFailMain.toString());
        }
    }
}
