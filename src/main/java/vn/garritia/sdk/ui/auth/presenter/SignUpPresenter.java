/*
 * Registers an account with email and password and reports the result to a SignUpView. signUp
 * builds the request, sends it on the IO scheduler and handles the reply on the main thread.
 * handleResponse hands the new account's _id to the view or shows the server message, and
 * handleError shows a transport error. Loading is shown before the call and hidden when the stream
 * completes or fails.
 */
package vn.garritia.sdk.ui.auth.presenter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import vn.garritia.sdk.data.model.RegisterResponse;
import vn.garritia.sdk.data.model.account.RegisterRequest;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.ui.auth.view.SignUpView;
import vn.garritia.sdk.ui.base.BasePresenter;
import vn.garritia.sdk.ui.base.BaseView;
import vn.garritia.sdk.utils.Utils;

public class SignUpPresenter extends BasePresenter<SignUpView> {
    VSService vsService = ServiceUtils.createSgameService();
    public void signUp(String email, String password, String clientId, boolean is_terms_accepted, boolean is18AgeAccepted){
        // Empty email or password returns silently, before any loading indicator or request. A
        // null argument is not checked and would throw on isEmpty.
        if(email.isEmpty() || password.isEmpty()){
            return;
        }
        RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.client_id = clientId;
        registerRequest.email = email;
        registerRequest.password = password;
        // Each accepted flag is sent as the string "true", and an unaccepted one as an empty
        // string rather than "false".
        registerRequest.is_terms_accepted = is_terms_accepted ? "true" : "";
        registerRequest.is_18age_accepted = is18AgeAccepted ? "true" : "";
        registerRequest.appsflyer_source = Utils.getAppsFlyerData();

        try {
            sendToView(BaseView::showLoading);
            vsService.register(registerRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RegisterResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull RegisterResponse registerResponse) {
                            // onNext leaves loading visible; onComplete or onError hides it after
                            // the reply has been handled.
                            handleResponse(registerResponse);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            handleError(e);
                            sendToView(BaseView::hideLoading);
                        }

                        @Override
                        public void onComplete() {
                            sendToView(BaseView::hideLoading);
                        }
                    });
        } catch (Exception e) {
            // A synchronous failure while sending shows the exception message and hides loading,
            // matching onError.
            sendToView(view -> view.showError(e.getMessage()));
            sendToView(BaseView::hideLoading);
        }
    }

    private void handleResponse(RegisterResponse response) {
        sendToView(view -> {
            if (ServiceUtils.isSuccess(response)) {
                // Only the new account's _id from the response data reaches the view.
                view.onSignUpSuccess(response.getData().get_id());
            } else {
                view.showError(response.getMessage());
            }
        });
    }

    private void handleError(Throwable throwable) {
        sendToView(view -> view.showError(throwable.getMessage()));
    }
}
