/*
 * Backs the account verification screen: it reloads the user's profile and submits an OTP for
 * email or phone verification. Both methods show loading, call VSService on the IO scheduler and
 * handle the reply on the main thread through sendToView. A successful profile load refreshes the
 * is_sign_up, is_bill_verified and user_object preferences before the view receives the profile.
 * OTP results go to the view tagged with the channel. Unexpected error codes are the exception:
 * they are only logged and shown as a toast.
 */
package vn.garritia.sdk.ui.account.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;

import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.data.model.account.VerifyAccountResponse;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.ui.account.view.AccountVerificationView;
import vn.garritia.sdk.ui.base.BasePresenter;
import vn.garritia.sdk.ui.base.BaseView;
import vn.garritia.sdk.ui.widget.CustomToast;

public class AccountVerificationPresenter extends BasePresenter<AccountVerificationView> {
    private final String TAG = "VIHUB";
    private final VSService vsService;
    public AccountVerificationPresenter() {
        vsService = ServiceUtils.createSgameService();
    }

    /**
     * Works like getUserDetail in the linking presenter, with the same request and the same
     * caching. It does not set the AppsFlyer user id, and a reply that fails the isSuccess check
     * goes to onGetUserDetailFailed rather than showError.
     */
    public void getAccountDetail() {
        try {
            sendToView(BaseView::showLoading);
            vsService.getUserProfile().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UserProfile>() {
                        @Override
                        public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@io.reactivex.rxjava3.annotations.NonNull UserProfile profile) {
                            if (profile != null) {
                                sendToView(view -> {
                                    view.hideLoading();
                                    if (ServiceUtils.isSuccess(profile)) {
                                        PreferenceUtils preferenceUtils = VS.Companion.getInstance().getPref();
                                        boolean isSignUp = profile.getData().getIsSignUp();
                                        boolean isBillVerified = profile.getData().getIsBillVerified();
                                        // The booleans are stored through saveString as the
                                        // strings "true" or "false".
                                        preferenceUtils.saveString("is_sign_up", String.valueOf(isSignUp));
                                        preferenceUtils.saveString("is_bill_verified", String.valueOf(isBillVerified));
                                        preferenceUtils.saveString("user_object", new Gson().toJson(profile));

                                        view.onGetUserDetailSuccess(profile);
                                    }else{
                                        // A server refusal uses onGetUserDetailFailed, while a
                                        // failed request, handled in onError, uses showError.
                                        view.onGetUserDetailFailed(profile.getMessage());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                            sendToView(view -> {
                                view.showError(e.getMessage());
                                view.hideLoading();
                            });
                        }

                        @Override
                        public void onComplete() {
                            sendToView(BaseView::hideLoading);
                        }
                    });
        }catch (Exception e){
            Log.e(TAG, "ERR::" + e.getMessage());
            sendToView(BaseView::hideLoading);
        }
    }

    /**
     * Sends the OTP fields in params to the server as given. The channel reported back is "email"
     * when params contains an email key and "phone" otherwise, so an empty map or any map without
     * that key counts as phone.
     */
    public void verifyOtp(final Map<String, String> params) {
        try {
            sendToView(BaseView::showLoading);
            vsService.accountVerifyOtp(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<VerifyAccountResponse>() {
                        @Override
                        public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@io.reactivex.rxjava3.annotations.NonNull VerifyAccountResponse response) {
                            if (response != null) {
                                sendToView(view -> {
                                    view.hideLoading();
                                    if(response.getStatus()){
                                        // For example, params holding an email entry and a reply
                                        // with status true produce onVerifyOtpSuccess("email").
                                        if (params.containsKey("email")) {
                                            view.onVerifyOtpSuccess("email");
                                        } else {
                                            view.onVerifyOtpSuccess("phone");
                                        }
                                    }else{
                                        // Only error code 20 is passed to the view, together with
                                        // the channel. For example, a map without an email key
                                        // gives onVerifyOtpFailed(20, "phone").
                                        if(response.getErrorCode() == 20) {
                                            if (params.containsKey("email")) {
                                                view.onVerifyOtpFailed(response.getErrorCode(), "email");
                                            } else {
                                                view.onVerifyOtpFailed(response.getErrorCode(), "phone");
                                            }
                                        }else{
                                            // Any other refusal logs the full response as JSON
                                            // with the VERIFY OTP ERR prefix and shows the server
                                            // message in an error toast using the SDK context. The
                                            // view only has its loading hidden.
                                            Log.i(TAG, "VERIFY OTP ERR::" + new Gson().toJson(response));
                                            Context context = VS.Companion.getInstance().getContext();
                                            CustomToast.showToast(context, response.getMessage(), CustomToast.ERROR);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                            // A failed request shows the throwable's message and hides loading.
                            sendToView(view -> {
                                view.showError(e.getMessage());
                                view.hideLoading();
                            });
                        }

                        @Override
                        public void onComplete() {
                            sendToView(BaseView::hideLoading);
                        }
                    });
        }catch (Exception e){
            // Exceptions thrown while building or subscribing are logged and loading is cleared.
            // Asynchronous failures come through onError instead.
            Log.e(TAG, "ERR::" + e.getMessage());
            sendToView(BaseView::hideLoading);
        }
    }
}
