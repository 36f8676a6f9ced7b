/*
 * Checks whether the current session is still valid by fetching the user profile and passing the
 * outcome to a LoginActivityView. On success it stores the sign-up and bill-verified flags in
 * preferences. Both outcomes hand back the given token and the previously stored refresh token.
 * Loading is shown before the request and hidden when it finishes.
 */
package vn.garritia.sdk.ui.auth.presenter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.ui.auth.view.LoginActivityView;
import vn.garritia.sdk.ui.base.BasePresenter;

public class LoginActivityPresenter extends BasePresenter<LoginActivityView> {
    /**
     * Built once in the constructor by ServiceUtils.createSgameService.
     */
    VSService vsService;

    public LoginActivityPresenter(){
        this.vsService = ServiceUtils.createSgameService();
    }

    /**
     * The token argument is not part of the request, since getUserProfile takes no arguments. It
     * is only handed back to the view in onTokenValidateResult.
     */
    public void checkAccessToken(String token){
        sendToView((vsummonView) -> {
            vsummonView.showLoading();
        });
        vsService.getUserProfile().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserProfile>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull UserProfile result) {
                        // A null profile sends nothing from onNext. onComplete still hides loading
                        // afterwards.
                        if (result!=null){
                            sendToView((v)->{
                                v.hideLoading();
                                boolean isSignUp;
                                boolean isBillVerified;
                                PreferenceUtils pref = VS.Companion.getInstance().getPref();
                                // Read before any preference is written here, so it is whatever
                                // refresh token was saved earlier. It is passed in both the valid
                                // and invalid cases.
                                String oldRefToken = pref.getString("refresh_token");
                                if(ServiceUtils.isSuccess(result)){
                                    isSignUp = result.getData().getIsSignUp();
                                    isBillVerified = result.getData().getIsBillVerified();
                                    // String.valueOf stores the booleans as the text "true" or
                                    // "false", so readers must parse these keys as strings.
                                    pref.saveString("is_sign_up",String.valueOf(isSignUp));
                                    pref.saveString("is_bill_verified",String.valueOf(isBillVerified));
                                    // The last argument is 0L in both branches.
                                    v.onTokenValidateResult(true,token,result,oldRefToken,0L);
                                }else {
                                    v.onTokenValidateResult(false,token,null,oldRefToken,0L);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        sendToView((v)->{
                            v.showError(e.getMessage());
                            v.hideLoading();
                        });
                    }

                    @Override
                    public void onComplete() {
                        // A normal completion hides loading again after onNext already did. An
                        // error path reaches onError instead and skips this.
                        sendToView((v)->{
                            v.hideLoading();
                        });
                    }
                });
    }
}
