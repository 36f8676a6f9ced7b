/*
 * Changes the signed-in user's password: onChangePass sends the old and new passwords to the
 * server and reports the outcome to the attached ChangePassView. The request runs on the IO
 * scheduler, and the reply is handled on the main thread through sendToView.
 */
package vn.garritia.sdk.ui.account.presenter;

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
import vn.garritia.sdk.ui.account.view.ChangePassView;
import vn.garritia.sdk.ui.base.BasePresenter;
import vn.garritia.sdk.ui.base.BaseView;

public class ChangePassPresenter extends BasePresenter<ChangePassView> {
    private final VSService vsService;
    public ChangePassPresenter() {
        vsService = ServiceUtils.createSgameService();
    }

    /**
     * Loading is shown before the request. The reply's isSuccess check then chooses
     * onChangePassSuccess, or onChangePassFailed with the server message.
     */
    public void onChangePass(final String oldPassword, final String newPassword) {
        try {
            sendToView(BaseView::showLoading);
            // The map keys are the field names sent to changePassword, so renaming them changes
            // the request the server receives.
            Map<String, String> params = new HashMap<>();
            params.put("old_password", oldPassword);
            params.put("new_password", newPassword);

            vsService.changePassword(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseUpdateResponse>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {

                                }

                                @Override
                                public void onNext(@NonNull BaseUpdateResponse response) {
                                    if(response != null){
                                        sendToView(view -> {
                                            // Loading is hidden inside the view action, before the
                                            // success or failure callback is chosen.
                                            view.hideLoading();
                                            if (ServiceUtils.isSuccess(response)) {
                                                view.onChangePassSuccess();
                                            } else {
                                                view.onChangePassFailed(response.getMessage());
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    // A failed request shows the throwable's message and hides
                                    // loading.
                                    sendToView(view -> {
                                        view.showError(e.getMessage());
                                        view.hideLoading();
                                    });
                                }

                                // Left empty because onNext and onError already hide loading.
                                @Override
                                public void onComplete() {
                                }
                            }
                    );
        } catch (Exception e) {
            // Only exceptions raised before the request is subscribed land here. They hide loading
            // without sending any message to the view.
            sendToView(BaseView::hideLoading);
        }
    }
}
