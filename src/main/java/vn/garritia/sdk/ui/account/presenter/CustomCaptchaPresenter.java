/*
 * Runs the captcha screen's server calls: fetching a captcha, checking the user's answer, and two
 * requests that end in a resent-OTP result. Each public method first shows loading, runs a
 * VSService request on an RxJava io thread, and observes the result on the Android main thread,
 * where it reaches the view through sendToView. Results map to view callbacks. A new captcha goes
 * out as a string map, and a correct answer goes to verifyCaptchaSuccess. A response with error
 * code 20 from either resend request goes to resendOtpSuccess. The methods are independent of one
 * another and share only the log tag and a service built once per presenter.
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

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.CaptchaResponse;
import vn.garritia.sdk.data.model.VerifyCaptchaResponse;
import vn.garritia.sdk.data.model.account.BaseUpdateResponse;
import vn.garritia.sdk.data.model.account.VerifyAccountResponse;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.ui.account.view.CustomCaptchaView;
import vn.garritia.sdk.ui.base.BasePresenter;

public class CustomCaptchaPresenter extends BasePresenter<CustomCaptchaView> {
    /**
     * Log tag for every log call in this class except the catch block of resendKYCOtp, which logs
     * under ERROR.
     */
    private final String TAG = "VIHUB";
    /**
     * Created when the presenter is constructed and reused by all four requests, so each call does
     * not build a new service.
     */
    private final VSService vsService = ServiceUtils.createSgameService();

    /**
     * Asks the server for a new captcha and passes its three fields to the view as a map. Loading
     * is shown before the request. It is hidden in onNext, in onError and again in onComplete, so
     * a normal finish calls hideLoading twice.
     */
    public void getCaptcha() {
        try {
            sendToView(CustomCaptchaView::showLoading);
            // subscribeOn moves the network call off the caller's thread. observeOn brings every
            // callback back to the main thread, which the Android view methods below need.
            vsService
                    .getCaptcha()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CaptchaResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull CaptchaResponse captchaResponse) {
                            if (captchaResponse != null) {
                                sendToView(iView -> {
                                    iView.hideLoading();
                                    // getStatus picks the branch, and on false the server's own
                                    // message is shown. On true, getData is read three times, so a
                                    // successful response has to carry a non-null data object.
                                    if (captchaResponse.getStatus()) {
                                        // The view receives the captcha under the exact keys
                                        // captcha, captchaId and captchaVal. Any code that reads
                                        // this map depends on those spellings.
                                        Map<String, String> params = new HashMap<>();
                                        params.put("captcha", captchaResponse.getData().getCaptcha());
                                        params.put("captchaId", captchaResponse.getData().getCaptchaId());
                                        params.put("captchaVal", captchaResponse.getData().getCaptchaVal());
                                        iView.getCaptchaSuccess(params);
                                    } else {
                                        iView.showError(captchaResponse.getMessage());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Transport or parsing failures surface the throwable's message. In
                            // RxJava, onComplete never follows onError, so loading has to be
                            // hidden here.
                            sendToView(iView -> {
                                iView.showError(e.getMessage());
                                iView.hideLoading();
                            });
                        }

                        @Override
                        public void onComplete() {
                            // Runs after onNext when the stream finishes normally, so here
                            // hideLoading repeats the call already made in onNext.
                            sendToView(CustomCaptchaView::hideLoading);
                        }
                    });
        } catch (Exception ex) {
            // Only exceptions thrown while building or subscribing to the request land here.
            // Failures of the request itself go to onError. This path only logs.
            Log.e(TAG, "GET_CAPTCHA_ERR::" + ex.getMessage());
        }
    }

    /**
     * Sends the user's captcha answer in params. Success needs both the response status and its
     * boolean data to be true. Any other mix shows the fixed localized err_verify_captcha string
     * instead of the server message. For example, status true with data false still shows that
     * string.
     */
    public void verifyCaptcha(Map<String, String> params) {
        try {
            sendToView(CustomCaptchaView::showLoading);
            vsService.verifyCaptcha(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<VerifyCaptchaResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull VerifyCaptchaResponse verifyCaptchaResponse) {
                            if (verifyCaptchaResponse != null) {
                                sendToView(iView -> {
                                    iView.hideLoading();
                                    if (verifyCaptchaResponse.getStatus() && verifyCaptchaResponse.getData()) {
                                        iView.verifyCaptchaSuccess();
                                    } else {
                                        iView.showError(VS.Companion.getInstance().getContext().getString(R.string.err_verify_captcha));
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
                            sendToView(CustomCaptchaView::hideLoading);
                        }
                    });
        } catch (Exception ex) {
            Log.e(TAG, "VERIFY_CAPTCHA_ERR::" + ex.getMessage());
        }
    }

    /**
     * Calls the account OTP verification endpoint, but reads the reply as a resend. A response
     * with status false and error code 20 calls resendOtpSuccess. Status true only logs the params
     * after loading is hidden. Any other failure shows the server message.
     */
    public void resendOtpVerifyAccount(Map<String, String> params) {
        Log.i(TAG, "VERIFY OTP::" + params);
        try {
            sendToView(CustomCaptchaView::showLoading);
            vsService.accountVerifyOtp(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<VerifyAccountResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull VerifyAccountResponse verifyAccountResponse) {
                            // Serializes the whole response with Gson only for this info log. It
                            // runs before the null check below.
                            Log.i(TAG, "VERIFY OTP 123::" + new Gson().toJson(verifyAccountResponse));
                            if (verifyAccountResponse != null) {
                                sendToView(iView -> {
                                    iView.hideLoading();
                                    if (verifyAccountResponse.getStatus()) {
                                        Log.i(TAG, "VERIFY OTP ACC::" + params);
                                    } else {
                                        // Code 20 is the only failure code routed to
                                        // resendOtpSuccess. For example, status false with code 5
                                        // shows the server message instead.
                                        if (verifyAccountResponse.getErrorCode() == 20) {
                                            iView.resendOtpSuccess();
                                        } else {
                                            iView.showError(verifyAccountResponse.getMessage());
                                        }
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

                        @Override
                        public void onComplete() {
                            sendToView(CustomCaptchaView::hideLoading);
                        }
                    });
        } catch (Exception ex) {
            Log.e(TAG, "ERR::" + ex.getMessage());
        }
    }

    /**
     * Uses the same resend pattern as resendOtpVerifyAccount, but through updateProfile with the
     * caller's original params. Success is judged by ServiceUtils.isSuccess instead of getStatus.
     * Loading is hidden in onNext, onError and the catch block.
     */
    public void resendKYCOtp(Map<String, String> originParams) {
        Log.i(TAG, "VERIFY OTP KYC::" + originParams);
        try {
            sendToView(CustomCaptchaView::showLoading);
            vsService.updateProfile(originParams).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseUpdateResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull BaseUpdateResponse updateAccountResponse) {
                            if (updateAccountResponse != null) {
                                sendToView(iView -> {
                                    iView.hideLoading();
                                    if (ServiceUtils.isSuccess(updateAccountResponse)) {
                                        Log.i(TAG, "VERIFY OTP KYC::" + originParams);
                                    } else {
                                        // As in resendOtpVerifyAccount, only error code 20 leads
                                        // to resendOtpSuccess. Every other rejected update shows
                                        // the server message.
                                        if (updateAccountResponse.getErrorCode() == 20) {
                                            iView.resendOtpSuccess();
                                        } else {
                                            iView.showError(updateAccountResponse.getMessage());
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            Log.i(TAG, "VERIFY OTP KYC::" + e.getMessage());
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
            // Unlike the other methods in this class, this one also hides loading when building or
            // subscribing to the request throws.
            Log.i("ERROR", "ERR::" + ex.getMessage());
            sendToView(CustomCaptchaView::hideLoading);
        }
    }
}
