/*
 * Handles the OTP screen's server calls: verifying an account OTP, updating the account,
 * confirming a billing renewal and saving KYC profile data. Each method shows loading, runs a
 * VSService request on an io thread, and pushes results to the view on the Android main thread
 * through sendToView. Success in every method ends in an onVerifyOtpSuccess overload, given either
 * a channel name (email or phone) or the request params. Failures show the server message or the
 * throwable message, except error code 20 in accVerifyOtp. A successful KYC save also fires an
 * analytics event through trackingKycAction. Besides the log tag, the methods share only the
 * service instance.
 */
package vn.garritia.sdk.ui.account.presenter;

import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.account.BaseUpdateResponse;
import vn.garritia.sdk.data.model.account.UpdateAccountResponse;
import vn.garritia.sdk.data.model.account.VerifyAccountResponse;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.ui.account.view.CustomOtpView;
import vn.garritia.sdk.ui.base.BasePresenter;

public class CustomOtpPresenter extends BasePresenter<CustomOtpView> {
    private final String TAG = "VIHUB";
    /**
     * One service per presenter, built at construction and used by all four requests.
     */
    private final VSService vsService = ServiceUtils.createSgameService();

    /**
     * Verifies an OTP, and names the channel reported to the view from the params keys alone. Any
     * map that contains an email key counts as email; otherwise the channel is phone. For example,
     * a map holding email gives onVerifyOtpSuccess("email"), and one holding only phone gives
     * "phone".
     */
    public void accVerifyOtp(Map<String, String> params) {
        try {
            sendToView(CustomOtpView::showLoading);
            vsService.accountVerifyOtp(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<VerifyAccountResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull VerifyAccountResponse verifyAccountResponse) {
                            // Logs the full response as JSON before the null check, so this line
                            // runs for every emitted item.
                            Log.i(TAG, "AVBBB::" + new Gson().toJson(verifyAccountResponse));
                            if (verifyAccountResponse != null) {
                                sendToView(iView -> {
                                    iView.hideLoading();
                                    if (verifyAccountResponse.getStatus()) {
                                        if (params.containsKey("email")) {
                                            iView.onVerifyOtpSuccess("email");
                                        } else {
                                            iView.onVerifyOtpSuccess("phone");
                                        }
                                    } else {
                                        // Error code 20 is silently ignored
                                        if (verifyAccountResponse.getErrorCode() != 20) {
                                            iView.showError(verifyAccountResponse.getMessage());
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // A failed request shows the throwable's message and hides loading.
                            // RxJava does not call onComplete after onError.
                            Log.e(TAG, "ERR::" + e.getMessage());
                            sendToView(iView -> {
                                iView.showError(e.getMessage());
                                iView.hideLoading();
                            });
                        }

                        @Override
                        public void onComplete() {
                            // Runs after a normal onNext, so hideLoading is called a second time
                            // on success.
                            sendToView(CustomOtpView::hideLoading);
                        }
                    });
        } catch (Exception ex) {
            Log.e(TAG, "ERR::" + ex.getMessage());
        }
    }

    /**
     * Submits an account update through updateAccount. On status true it reports success as the
     * email channel, whatever keys params holds. Because onComplete is empty, loading is hidden in
     * onNext, onError and the catch block.
     */
    public void updateAccountVerify(Map<String, String> params) {
        try {
            sendToView(CustomOtpView::showLoading);
            vsService.updateAccount(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UpdateAccountResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull UpdateAccountResponse updateAccountResponse) {
                            if (updateAccountResponse != null) {
                                sendToView(iView -> {
                                    iView.hideLoading();
                                    Log.i(TAG, "UPDATE::" + new Gson().toJson(updateAccountResponse));
                                    if (updateAccountResponse.getStatus()) {
                                        iView.onVerifyOtpSuccess("email");
                                    } else {
                                        iView.showError(updateAccountResponse.getMessage());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            Log.e(TAG, "ERR::" + e.getMessage());
                            sendToView(iView -> {
                                iView.showError(e.getMessage());
                                iView.hideLoading();
                            });
                        }

                        // Left empty because loading is hidden in onNext and onError.
                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception ex) {
            Log.e(TAG, "ERR::" + ex.getMessage());
            sendToView(CustomOtpView::hideLoading);
        }
    }

    /**
     * Confirms a billing renewal through accountRenewalBilling. On success it passes the submitted
     * params map back to the view rather than a channel name. On failure it shows the server
     * message.
     */
    public void updatePaymentVerify(Map<String, String> params) {
        try {
            sendToView(CustomOtpView::showLoading);
            vsService.accountRenewalBilling(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<VerifyAccountResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull VerifyAccountResponse verifyAccountResponse) {
                            if (verifyAccountResponse != null) {
                                sendToView(iView -> {
                                    iView.hideLoading();
                                    if (verifyAccountResponse.getStatus()) {
                                        iView.onVerifyOtpSuccess(params);
                                    } else {
                                        iView.showError(verifyAccountResponse.getMessage());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            sendToView(iView -> {
                                iView.showError(e.getMessage());
                                iView.hideLoading();
                            });
                        }

                        @Override
                        public void onComplete() {
                            sendToView(CustomOtpView::hideLoading);
                        }
                    });
        } catch (Exception ex) {
            Log.e(TAG, "ERR::" + ex.getMessage());
            sendToView(CustomOtpView::hideLoading);
        }
    }

    /**
     * Saves KYC data with updateProfile and judges success with ServiceUtils.isSuccess. On success
     * the view receives the original params first and the tracking event is sent afterwards. A
     * rejected or failed save therefore never triggers tracking.
     */
    public void onSaveKYC(Map<String, String> originParams) {
        try {
            sendToView(CustomOtpView::showLoading);
            vsService.updateProfile(originParams).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseUpdateResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull BaseUpdateResponse updateAccountResponse) {
                            // Logs the response as JSON before the null check, for every emitted
                            // item.
                            Log.i(TAG, "KYC::" + new Gson().toJson(updateAccountResponse));
                            if (updateAccountResponse != null) {
                                sendToView(iView -> {
                                    iView.hideLoading();
                                    if (ServiceUtils.isSuccess(updateAccountResponse)) {
                                        iView.onVerifyOtpSuccess(originParams);
                                        trackingKycAction();
                                    } else {
                                        iView.showError(updateAccountResponse.getMessage());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            sendToView(iView -> {
                                iView.showError(e.getMessage());
                                iView.hideLoading();
                            });
                        }

                        // Empty because loading is already hidden in onNext or onError. That way
                        // hideLoading runs once per outcome.
                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception ex) {
            // Logs under the ERROR tag rather than TAG, and hides loading because no callback will
            // run.
            Log.i("ERROR", "ERR::" + ex.getMessage());
            sendToView(CustomOtpView::hideLoading);
        }
    }

    /**
     * Sends the af_kyc_action event with an empty parameter map. Any exception is logged and
     * swallowed, so a tracking failure does not reach the success branch of onSaveKYC that calls
     * it.
     */
    private void trackingKycAction() {
        try {
            Map<String, Object> params = new HashMap<>();
            VS.Companion.doAFCustomTracking("af_kyc_action", params);
        } catch (Exception ex) {
            Log.e(TAG, "trackingKycAction ERR::" + ex.getMessage());

        }
    }
}
