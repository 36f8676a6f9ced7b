/*
 * Requests an account unlock for an email and reports the outcome to an AuthUnlockAccView. The
 * request runs on the IO scheduler with callbacks on the main thread. Success is judged by
 * ServiceUtils.isSuccess.
 */
package vn.garritia.sdk.ui.auth.presenter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import vn.garritia.sdk.data.model.account.BaseUpdateResponse;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.ui.auth.view.AuthUnlockAccView;
import vn.garritia.sdk.ui.base.BasePresenter;

public class AuthUnlockAccPresenter extends BasePresenter<AuthUnlockAccView> {
    /**
     * Built once in the constructor by ServiceUtils.createSgameService.
     */
    VSService vsService;

    public AuthUnlockAccPresenter(){
        this.vsService = ServiceUtils.createSgameService();
    }

    /**
     * On success, the same email argument is passed back to onUnlockAccSuccess. On a server
     * failure or a thrown error, the message goes to onUnlockAccFailed.
     */
    public void unlockAcc(String email){
        try {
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
                                sendToView((vsView) -> {
                                    vsView.hideLoading();
                                    // A null result sends nothing to the view.
                                    if (ServiceUtils.isSuccess(result))
                                        vsView.onUnlockAccSuccess(email);
                                    else vsView.onUnlockAccFailed(result.getMessage());
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            sendToView((vsView) -> {
                                vsView.hideLoading();
                                vsView.onUnlockAccFailed(e.getMessage());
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
        }finally {
            // The finally block runs as soon as subscribe returns, which is before the IO-thread
            // response arrives. So hideLoading is sent once immediately and again when onNext or
            // onError is delivered. If the catch block runs, it is sent twice in a row.
            sendToView((vsView) -> {
                vsView.hideLoading();
            });
        }
    }

}
