/*
 * Drives a password-change screen. changePass sends the email, new password and code to the
 * service. resendCode asks the service for a fresh code for the email. Both build a string map,
 * run the request on the IO scheduler and deliver callbacks on the Android main thread. Results
 * reach the attached view through sendToView, with hideLoading called before the outcome is
 * reported.
 */
package vn.garritia.sdk.ui.auth.presenter;

import android.util.Log;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import vn.garritia.sdk.data.model.ForgotPassResponse;
import vn.garritia.sdk.data.model.account.AuthChangePassResponse;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.ui.auth.view.AuthChangePassView;
import vn.garritia.sdk.ui.base.BasePresenter;

public class AuthChangePassPresenter extends BasePresenter<AuthChangePassView> {
    /**
     * Created once in the constructor by ServiceUtils.createSgameService and shared by both
     * requests of this presenter.
     */
    VSService vsService;

    public AuthChangePassPresenter(){
        this.vsService = ServiceUtils.createSgameService();
    }

    /**
     * The map keys "email", "password" and "code" are the field names sent to authChangePass. The
     * response's own status flag, not ServiceUtils.isSuccess, decides between the success and
     * failure callbacks.
     */
    public void changePass(String email,String password,String code){
        try {
            Map<String,String> data = new HashMap<>();
            data.put("email",email);
            data.put("password",password);
            data.put("code",code);
            // subscribeOn moves the network call to the IO thread pool. observeOn brings onNext,
            // onError and onComplete back to the main thread, so the view can touch UI from them.
            this.vsService.authChangePass(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<AuthChangePassResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull AuthChangePassResponse result) {
                            // When the result is null, nothing is sent to the view.
                            if (result!=null) {
                                sendToView((vsView) -> {
                                    vsView.hideLoading();
                                    // A true status hands the whole response to
                                    // onChangePassSuccess. Otherwise only the server's message is
                                    // passed to onChangePassFailed.
                                    if (result.getStatus())
                                        vsView.onChangePassSuccess(result);
                                    else vsView.onChangePassFailed(result.getMessage());
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Logs under the "VIHUB" tag before the view shows the throwable's
                            // message as a change-password failure.
                            Log.e("VIHUB","CALL API ERROR::"+e.toString());
                            sendToView((vsView) -> {
                                vsView.hideLoading();
                                vsView.onChangePassFailed(e.getMessage());
                            });
                        }

                        @Override
                        public void onComplete() {
                            // Only prints to standard output. All view updates happen in onNext or
                            // onError.
                            System.out.println("CALL API SUCCESS");
                        }
                    });
        }catch (Exception e){
            // Reached only by exceptions thrown synchronously while building the map or
            // subscribing. Loading is hidden, but no error reaches the view.
            sendToView((vsView) -> {
                vsView.hideLoading();
            });
        }
    }

    /**
     * Reuses the forgotPassword endpoint with only the email. Success is judged by
     * ServiceUtils.isSuccess, and a failure goes to showError with getErrorMessage rather than to
     * onChangePassFailed.
     */
    public void resendCode(String email){
        try {
            Map<String,String> data = new HashMap<>();
            data.put("email",email);
            this.vsService.forgotPassword(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ForgotPassResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull ForgotPassResponse result) {
                            if (result!=null) {
                                sendToView((vsView) -> {
                                    vsView.hideLoading();
                                    if (ServiceUtils.isSuccess(result)) {
                                        vsView.onResendCodeSuccess();
                                    }else vsView.showError(result.getErrorMessage());
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Unlike the other handlers here, the error is shown before loading is
                            // hidden.
                            sendToView((view) -> {
                                view.showError(e.getMessage());
                                view.hideLoading();
                            });
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }catch (Exception e){
            sendToView((vsView) -> {
                vsView.hideLoading();
            });
        }
    }

}
