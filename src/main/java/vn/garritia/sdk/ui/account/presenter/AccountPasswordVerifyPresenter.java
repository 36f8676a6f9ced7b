/*
 * Checks a password typed by the user against the server and tells the attached
 * AccountPasswordVerifyView whether it matched. checkPassword sends the request through VSService
 * on the IO scheduler and handles the reply on the main thread via sendToView.
 */
package vn.garritia.sdk.ui.account.presenter;

import android.util.Log;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import vn.garritia.sdk.data.model.account.CheckPassRequest;
import vn.garritia.sdk.data.model.account.CheckPassResponse;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.ui.account.view.AccountPasswordVerifyView;
import vn.garritia.sdk.ui.base.BasePresenter;
import vn.garritia.sdk.ui.base.BaseView;

public class AccountPasswordVerifyPresenter extends BasePresenter<AccountPasswordVerifyView> {
    private final String TAG = "VIHUB";
    private final VSService vsService;
    public AccountPasswordVerifyPresenter() {
        vsService = ServiceUtils.createSgameService();
    }

    /**
     * The reply has two levels: getStatus says whether the request succeeded, and getData says
     * whether the password matched. For example, status true with data false calls
     * checkPasswordFail, while status false shows the server message through showError.
     */
    public void checkPassword(final String password) {
        try {
            CheckPassRequest request = new CheckPassRequest();
            request.password = password;
            vsService.checkPassword(request).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CheckPassResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull CheckPassResponse response) {
                            // A null response leaves the view untouched until onComplete hides
                            // loading.
                            if (response != null) {
                                sendToView(view -> {
                                    view.hideLoading();
                                    if(response.getStatus()){
                                        if(response.getData()){
                                            view.checkPasswordSuccess();
                                        }else{
                                            view.checkPasswordFail();
                                        }
                                    }else{
                                        view.showError(response.getMessage());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // A failed request shows the error text and hides loading, because
                            // onComplete does not follow onError.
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
        } catch (Exception e) {
            // Exceptions raised while building or subscribing are logged with the CHECK PASS ERR
            // prefix and loading is hidden. Later failures arrive through onError.
            Log.e(TAG, "CHECK PASS ERR::" + e.getMessage());
            sendToView(BaseView::hideLoading);
        }
    }

}
