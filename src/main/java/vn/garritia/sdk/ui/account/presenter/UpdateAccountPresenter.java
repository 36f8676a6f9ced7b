/*
 * Loads and updates the signed-in user's account. getAccountDetail fetches the profile and sets
 * the user id as the AppsFlyer customer id. It caches the sign-up and bill-verified flags and the
 * full profile JSON in preferences, then hands the profile to the view. A response with error code
 * 401 or 3 instead shows an unauthorized toast and logs the user out. updateAccount submits params
 * and routes each failure, by error code, to a view callback or a toast. Both methods show loading
 * first, run the request on an io thread and deliver results on the main thread through
 * sendToView.
 */
package vn.garritia.sdk.ui.account.presenter;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.account.UpdateAccountResponse;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.helpers.VSHelper;
import vn.garritia.sdk.ui.account.view.UpdateAccountView;
import vn.garritia.sdk.ui.base.BasePresenter;
import vn.garritia.sdk.ui.widget.CustomToast;

public class UpdateAccountPresenter extends BasePresenter<UpdateAccountView> {
    private final String TAG = "VIHUB";
    private final VSService vsService = ServiceUtils.createSgameService();

    /**
     * Fetches the current user's profile. The local caching and the AppsFlyer id update happen
     * only on the success branch, and before the view is told, so preferences already hold the new
     * values when onGetUserDetailSuccess runs.
     */
    public void getAccountDetail() {
        try {
            sendToView(UpdateAccountView::showLoading);
            vsService.getUserProfile().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UserProfile>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull UserProfile userProfile) {
                            Log.i(TAG, "UPDATE::" + new Gson().toJson(userProfile));
                            if (userProfile != null) {
                                sendToView(iView -> {
                                    iView.hideLoading();
                                    if (ServiceUtils.isSuccess(userProfile)) {
                                        /* Save user id to AF */
                                        AppsFlyerLib.getInstance().setCustomerUserId(userProfile.getData().get_id());
                                        /* Save data to local pref */
                                        PreferenceUtils pref = VS.Companion.getInstance().getPref();
                                        // Both flags are stored as the strings "true" or "false"
                                        // via String.valueOf, so readers of these preferences have
                                        // to parse them back.
                                        boolean isSignUp = userProfile.getData().getIsSignUp();
                                        boolean isBillVerified = userProfile.getData().getIsBillVerified();
                                        pref.saveString("is_sign_up", String.valueOf(isSignUp));
                                        pref.saveString("is_bill_verified", String.valueOf(isBillVerified));
                                        // Caches the whole response under user_object, including
                                        // its status and message, not only the data object.
                                        pref.saveString("user_object", new Gson().toJson(userProfile));
                                        iView.onGetUserDetailSuccess(userProfile);
                                    } else {
                                        // Only a false status with code 401 or 3 forces logout.
                                        // For example, status false with code 401 shows
                                        // msg_err_unauthorized and calls handleLogout, while code
                                        // 5 goes to onGetUserDetailFailed. A response with status
                                        // true that isSuccess still rejects also ends in
                                        // onGetUserDetailFailed.
                                        if (!userProfile.getStatus() &&
                                                (userProfile.getErrorCode() == 401 ||
                                                        userProfile.getErrorCode() == 3)) {
                                            Context context = VS.Companion.getInstance().getContext();
                                            String unauthorizedMsg = VS.Companion.getStringResource(R.string.msg_err_unauthorized);
                                            CustomToast.showToast(context, unauthorizedMsg,CustomToast.ERROR);
                                            new VSHelper(context).handleLogout();
                                        } else {
                                            iView.onGetUserDetailFailed(userProfile.getMessage());
                                        }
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
                            sendToView(UpdateAccountView::hideLoading);
                        }
                    });
        } catch (Exception ex) {
            Log.e(TAG, "ERR::" + ex.getMessage());
            sendToView(UpdateAccountView::hideLoading);
        }
    }

    /**
     * Submits account changes from params, and reads email and password from the same map so they
     * can be passed back to the view. On success the view gets the email, an empty string and
     * true.
     */
    public void updateAccount(Map<String, String> params) {
        try {
            sendToView(UpdateAccountView::showLoading);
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
                                    String email = params.get("email");
                                    String password = params.get("password");
                                    Log.i(TAG, "UPDATE::" + new Gson().toJson(updateAccountResponse));
                                    if (updateAccountResponse.getStatus()) {
                                        iView.saveAccountSuccess(email, "", true);
                                    } else {
                                        // Code 20 fails with the message plus the submitted email
                                        // and password. Code 2 fails with the message only. Any
                                        // other code shows only an error toast, with no view
                                        // callback beyond hideLoading.
                                        if (updateAccountResponse.getErrorCode() == 20) {
                                            iView.saveAccountFailed(updateAccountResponse.getMessage(), email, password);
                                        } else if (updateAccountResponse.getErrorCode() == 2) {
                                            iView.saveAccountFailed(updateAccountResponse.getMessage());
                                        } else {
                                            CustomToast.showToast(VS.Companion.getInstance().getContext(),
                                                    updateAccountResponse.getMessage(),
                                                    CustomToast.ERROR);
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

                        // Loading is already hidden in onNext or onError, so nothing remains to do
                        // here.
                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ex) {
            Log.e(TAG, "ERR::" + ex.getMessage());
            // Hides loading because, when subscribing throws, no stream callback will run to do
            // it.
            sendToView(UpdateAccountView::hideLoading);
        }
    }

}
