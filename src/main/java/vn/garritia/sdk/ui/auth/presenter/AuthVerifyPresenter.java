/*
 * Backs a verification screen. verifyCode and verifyUnlockAcc check a code sent to an email.
 * resendCode and resendUnlockAcc ask the service to send another code. login performs an
 * email-and-password sign-in that includes the app's client id. Every request runs on the IO
 * scheduler with callbacks on the main thread and reports to an AuthVerifyView through sendToView.
 * login also sends a tracking event through logLoginEvent. It opens an age-notice dialog through
 * showCheckAge when the server returns error code 19.
 */
package vn.garritia.sdk.ui.auth.presenter;

import android.content.Context;
import android.util.Log;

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
import vn.garritia.sdk.data.model.BaseResponse;
import vn.garritia.sdk.data.model.LoginResponse;
import vn.garritia.sdk.data.model.account.AuthChangePassResponse;
import vn.garritia.sdk.data.model.account.BaseUpdateResponse;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.helpers.QuickLoginHelper;
import vn.garritia.sdk.ui.auth.view.AuthVerifyView;
import vn.garritia.sdk.ui.base.BasePresenter;
import vn.garritia.sdk.ui.widget.CustomDialog;

public class AuthVerifyPresenter extends BasePresenter<AuthVerifyView> {

    /**
     * Built once in the constructor by ServiceUtils.createSgameService and shared by all requests
     * below.
     */
    VSService vsService;

    public AuthVerifyPresenter(){
        this.vsService = ServiceUtils.createSgameService();
    }

    /**
     * The type argument picks the success callback once the code is accepted. "register" leads to
     * onVerifySuccess() and "login" to onVerifyLoginSuccess(). Any other value, including a
     * different letter case, only hides loading. type must be non-null, since equals is called on
     * it.
     */
    public void verifyCode(String email,String code,String type){
        try{
            Map<String,String> data = new HashMap<>();
            data.put("email",email);
            data.put("code",code);
            this.vsService.verify(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull BaseResponse result) {
                            // A null result sends nothing to the view.
                            if (result!=null) {
                                sendToView((view) -> {
                                    view.hideLoading();
                                    if (ServiceUtils.isSuccess(result)) {
                                        if(type.equals("register"))view.onVerifySuccess();
                                        if(type.equals("login"))view.onVerifyLoginSuccess();
                                    }
                                    else view.showError(result.getMessage());
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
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
            sendToView((view) -> {
                view.hideLoading();
            });
        }finally {
            // Runs right after subscribe returns, before the response arrives, so hideLoading is
            // sent now and again from onNext or onError.
            sendToView((view) -> {
                view.hideLoading();
            });
        }
    }

    /**
     * Posts the email and code to verifyUnlockAcc. The response's status flag, not
     * ServiceUtils.isSuccess, decides the outcome. On success the whole response goes to the
     * onVerifySuccess overload that takes it.
     */
    public void verifyUnlockAcc(String email,String code){
        try{
            Map<String,String> data = new HashMap<>();
            data.put("email",email);
            data.put("code",code);
            this.vsService.verifyUnlockAcc(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<AuthChangePassResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull AuthChangePassResponse result) {
                            if (result!=null) {
                                sendToView((view) -> {
                                    view.hideLoading();
                                    if (result.getStatus())
                                        view.onVerifySuccess(result);
                                    else view.showError(result.getMessage());
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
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
            sendToView((view) -> {
                view.hideLoading();
            });
        }finally {
            sendToView((view) -> {
                view.hideLoading();
            });
        }
    }

    /**
     * Calls resendVerifyCode with only the email. A success is reported through
     * onResendCodeSuccess, and a failure through showError with the server's message.
     */
    public void resendCode(String email){
        try{
            Map<String,String> data = new HashMap<>();
            data.put("email",email);
            this.vsService.resendVerifyCode(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull BaseResponse result) {
                            if (result!=null) {
                                sendToView((view) -> {
                                    view.hideLoading();
                                    if (ServiceUtils.isSuccess(result)) {
                                        view.onResendCodeSuccess();
                                    }
                                    else view.showError(result.getMessage());
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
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
            sendToView((view) -> {
                view.hideLoading();
            });
        }finally {
            sendToView((view) -> {
                view.hideLoading();
            });
        }
    }

    /**
     * Sends the email to the same unlockAccount endpoint that AuthUnlockAccPresenter.unlockAcc
     * uses. Here a success is reported as a resent code through onResendCodeSuccess rather than as
     * an unlock.
     */
    public void resendUnlockAcc(String email){
        try{
            Map<String,String> data = new HashMap<>();
            data.put("email",email);
            this.vsService.unlockAccount(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseUpdateResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull BaseUpdateResponse result) {
                            if (result!=null) {
                                sendToView((view) -> {
                                    view.hideLoading();
                                    if (ServiceUtils.isSuccess(result)) {
                                        view.onResendCodeSuccess();
                                    }
                                    else view.showError(result.getMessage());
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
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
            sendToView((view) -> {
                view.hideLoading();
            });
        }finally {
            sendToView((view) -> {
                view.hideLoading();
            });
        }
    }

    /**
     * Sends an "af_login" event through VS.Companion.doAFCustomTracking. Its af_success entry is
     * the result value: login passes 1 on success and 0 on failure.
     */
    private void logLoginEvent(String email, Integer result){
        Map data = new HashMap();
        data.put("af_success",result);
        VS.Companion.doAFCustomTracking("af_login",data);
    }

    /**
     * Builds the age notice from the "game_name" and "game_age" preferences, formatted into
     * msg_age_game under the notify header string. The dialog's callback only logs the chosen
     * action under "VIHUB".
     */
    private void showCheckAge(){
        Context activity = QuickLoginHelper.mActivity;
        // QuickLoginHelper.mActivity is a static reference. When it is null the dialog is skipped,
        // so an age-rejected login gives no visible feedback.
        if (activity==null) return;
        PreferenceUtils pref = VS.Companion.getInstance().getPref();
        String age = pref.getString("game_age");
        String name = pref.getString("game_name");
        String title = activity.getString(R.string.lbl_header_dialog_notify);
        String msgContent = activity.getString(R.string.msg_age_game,name,age);
        CustomDialog.showDialog(activity,title,msgContent,false,(action) -> {
            Log.i("VIHUB","DATA::"+action);
        });
    }

    /**
     * Unlike the other requests in this class, login shows loading itself before building the
     * request. It has no finally block, so loading stays visible until the response or error
     * arrives.
     */
    public void login(String email,String password){
        try {
            sendToView((vsView) -> {
                vsView.showLoading();
            });
            Map<String,String> data = new HashMap<>();
            data.put("email",email);
            data.put("password",password);
            // client_id comes from the currentAppClientID string resource, resolved through
            // VS.Companion.getStringResource.
            data.put("client_id", VS.Companion.getStringResource(R.string.currentAppClientID));
            this.vsService.login(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LoginResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull LoginResponse result) {
                            if (result!=null) {
                                sendToView((view) -> {
                                    view.hideLoading();
                                    if (ServiceUtils.isSuccess(result)){
                                        // Reads the email back out of the request map captured by
                                        // this callback. It is the same value passed to login.
                                        logLoginEvent(data.get("email"),1);
                                        // The four token and expiry values are all read from
                                        // result.getData(), which a successful response is
                                        // expected to carry.
                                        view.onLoginSuccess(result.getData().getAccessToken(),result.getData().getRefresh_token(),result.getData().getExpiredTime(),
                                                result.getData().getRefreshExpiredTime());
                                    }
                                    else{
                                        logLoginEvent(data.get("email"),0);
                                        // error code 19: the user does not meet the game's age requirement
                                        if(!result.getStatus()&&(result.getErrorCode().intValue()==19)){
                                            // Only this branch skips showError, so the age dialog
                                            // is the only feedback for error code 19. Every other
                                            // failure shows the server message.
                                            showCheckAge();
                                        }else view.showError(result.getMessage());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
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
            // Reached only by exceptions thrown synchronously before or during subscribe. The
            // exception goes to standard output and the view only has its loading hidden.
            System.out.println("EXCEPTION: "+e);
            sendToView((view) -> {
                view.hideLoading();
            });
        }
    }
}
