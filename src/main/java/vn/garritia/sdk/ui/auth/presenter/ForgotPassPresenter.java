/*
 * Submits a forgot-password request with an email and a username, and reports the outcome to a
 * ForgotPassView. The call runs on the IO scheduler with callbacks on the main thread. Success is
 * judged by ServiceUtils.isSuccess.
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
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.ui.auth.view.ForgotPassView;
import vn.garritia.sdk.ui.base.BasePresenter;

public class ForgotPassPresenter extends BasePresenter<ForgotPassView> {
    /**
     * Built once in the constructor by ServiceUtils.createSgameService.
     */
    VSService vsService;

    public ForgotPassPresenter(){
        this.vsService = ServiceUtils.createSgameService();
    }

    /**
     * Sends both "email" and "username" to forgotPassword. On failure the view gets the response's
     * getErrorMessage, or the throwable's message when the call itself errors.
     */
    public void forgotPass(String email,String username){
        try {
            Map<String,String> data = new HashMap<>();
            data.put("email",email);
            data.put("username",username);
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
                                    if (ServiceUtils.isSuccess(result))
                                        vsView.onForgotPassSuccess();
                                    else vsView.onForgotPassFailed(result.getErrorMessage());
                                });
                            }else{
                                // A null response is only logged. The view is not told and its
                                // loading stays shown.
                                Log.e("VIHUB","playNowResponse is null");
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Logs under the "VIHUB" tag, then hides loading and reports the
                            // throwable's message as a forgot-password failure.
                            Log.e("VIHUB","CALL API ERROR::"+e.toString());
                            sendToView((vsView) -> {
                                vsView.hideLoading();
                                vsView.onForgotPassFailed(e.getMessage());
                            });
                        }

                        @Override
                        public void onComplete() {
                            // Prints only. The view was already updated in onNext or onError.
                            System.out.println("CALL API SUCCESS");
                        }
                    });
        }catch (Exception e){
            // Covers exceptions thrown synchronously while building or subscribing. Loading is
            // hidden and no error is shown.
            sendToView((vsView) -> {
                vsView.hideLoading();
            });
        }
    }
}
