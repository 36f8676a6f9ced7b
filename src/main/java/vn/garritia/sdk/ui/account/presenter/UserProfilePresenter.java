/*
 * Runs the account profile requests through one shared service, subscribing on the IO scheduler
 * and delivering results on the Android main thread, and passes each outcome to the attached view
 * through sendToView. getUserDetail loads the profile and caches parts of it in preferences.
 * onSaveUser submits edited fields and sends different server error codes to different view
 * callbacks. uploadAvatar sends an image and, on success, chains into updateAvatar with the path
 * the server returns. Every request shows the loading indicator before it starts and hides it on a
 * non-null result or on a stream error.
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

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.http.Part;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.BaseResponse;
import vn.garritia.sdk.data.model.EventBusEditEvent;
import vn.garritia.sdk.data.model.account.BaseUpdateResponse;
import vn.garritia.sdk.data.model.UploadResponse;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.ui.account.view.UserProfileView;
import vn.garritia.sdk.ui.base.BasePresenter;
import vn.garritia.sdk.ui.base.BaseView;
import vn.garritia.sdk.ui.widget.CustomToast;

public class UserProfilePresenter extends BasePresenter<UserProfileView> {

    /**
     * Built once in the constructor and reused by all four request methods, so every call goes
     * through the same service instance.
     */
    private final VSService vsService;

    public UserProfilePresenter() {
        vsService = ServiceUtils.createSgameService();
    }

    /**
     * On success it records the user id with AppsFlyer and writes the sign-up flag, the
     * bill-verified flag and the full response JSON to preferences. Only then does it call
     * onGetUserDetailSuccess, so the view can read the cached values from inside its callback.
     */
    public void getUserDetail() {
        try {
            sendToView(BaseView::showLoading);
            vsService.getUserProfile()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UserProfile>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull UserProfile response) {
                            // A null response never reaches the view, and loading is then hidden
                            // only by onComplete.
                            if (response != null) {
                                sendToView(view -> {
                                    view.hideLoading();
                                    if (ServiceUtils.isSuccess(response)) {
                                        AppsFlyerLib.getInstance().setCustomerUserId(response.getData().get_id());
                                        PreferenceUtils preferenceUtils = VS.Companion.getInstance().getPref();
                                        boolean isSignUp = response.getData().getIsSignUp();
                                        boolean isBillVerified = response.getData().getIsBillVerified();
                                        // The booleans are stored as text through String.valueOf,
                                        // so readers get "true" or "false" and must compare
                                        // strings; a signed-up user yields is_sign_up = "true".
                                        preferenceUtils.saveString("is_sign_up", String.valueOf(isSignUp));
                                        preferenceUtils.saveString("is_bill_verified", String.valueOf(isBillVerified));
                                        Gson gson = new Gson();
                                        // The whole response, not only its data part, is
                                        // serialized with Gson, so anything reading user_object
                                        // must parse it back into the UserProfile shape.
                                        String json = gson.toJson(response);
                                        preferenceUtils.saveString("user_object", json);

                                        view.onGetUserDetailSuccess(response);
                                    } else {
                                        // Only the error code reaches the view here, not the
                                        // server message.
                                        view.onGetUserDetailFailed(response.getErrorCode());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            sendToView(view -> {
                                view.showError(e.getMessage());
                                view.hideLoading();
                            });

                        }

                        @Override
                        public void onComplete() {
                            // Hides loading again after the stream ends; this is what clears the
                            // indicator when onNext received null.
                            sendToView(BaseView::hideLoading);
                        }
                    });
        } catch (Exception ex) {
            // Only exceptions thrown while building or subscribing to the request land here;
            // failures inside the stream arrive in onError instead.
            sendToView(BaseView::hideLoading);
        }
    }

    /**
     * Submits the edited fields as a map. When the server answers with error code 20, the same map
     * object goes back to the view through onVerifyOtp, so the view receives exactly the fields
     * that were sent.
     */
    public void onSaveUser(Map<String, String> params) {
        try {
            sendToView(BaseView::showLoading);
            vsService.updateProfile(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseUpdateResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull BaseUpdateResponse response) {
                            if (response != null) {
                                sendToView(view -> {
                                    view.hideLoading();
                                    if (ServiceUtils.isSuccess(response)) {
                                        view.onSaveProfileSuccess();
                                        // Posted on the default EventBus after the view callback,
                                        // with false as its argument, so other registered
                                        // subscribers learn that the save succeeded.
                                        EventBus.getDefault().post(new EventBusEditEvent(false));
                                    } else {
                                        // Error codes are handled in order: 409 shows the server
                                        // message through the generic showError, and 20 hands the
                                        // original params to onVerifyOtp. Any other code goes to
                                        // onSaveProfileFailed with the message, so code 500, for
                                        // example, ends there.
                                        if (response.getErrorCode() == 409){
                                            view.showError(response.getMessage());
                                        }else if (response.getErrorCode() == 20){
                                            view.onVerifyOtp(params);
                                        }else {
                                            view.onSaveProfileFailed(response.getMessage());
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            sendToView(view -> {
                                view.showError(e.getMessage());
                                view.hideLoading();
                            });
                        }

                        // Nothing hides loading here, so in this method the indicator is cleared
                        // only by a non-null onNext or by onError.
                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception ex) {
            // Logs the setup failure under the tag ERROR before clearing the indicator; no error
            // text is shown to the user on this path.
            Log.i("ERROR", "ERR::" + ex.getMessage());
            sendToView(BaseView::hideLoading);
        }

    }

    /**
     * Sends the given fields as an optional profile update. uploadAvatar calls it with a single
     * avatar entry, but any map can be passed. Success shows a toast built from a string resource,
     * and failure shows the server message through the view.
     */
    public void updateAvatar(Map<String, String> pathFile) {
        try {
            sendToView(BaseView::showLoading);
            vsService.updateOptionalProfile(pathFile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull BaseResponse response) {
                            if (response != null) {
                                sendToView(view -> {
                                    view.hideLoading();
                                    Context mContext = VS.Companion.getInstance().getContext();
                                    if (ServiceUtils.isSuccess(response)) {
                                        CustomToast.showToast(mContext, mContext.getString(R.string.err_upload_avatar_scc), CustomToast.SUCCESS);
                                    } else {
                                        view.showError(response.getMessage());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            sendToView(view -> {
                                view.showError(e.getMessage());
                                view.hideLoading();
                            });
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            // A setup failure here shows the exception message before hiding loading, unlike
            // getUserDetail, which only hides it.
            sendToView(view -> {
                view.showError(e.getMessage());
            });
            sendToView(BaseView::hideLoading);
        }
    }

    /**
     * Changes the avatar in two steps. It uploads the image part first, then on success builds a
     * one-entry map from the returned uploaded path and calls updateAvatar to update the profile.
     */
    public void uploadAvatar(@Part MultipartBody.Part image) {
        try {
            sendToView(BaseView::showLoading);
            vsService.uploadFile(image)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UploadResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull UploadResponse response) {
                            if (response != null) {
                                sendToView(view -> {
                                    // Loading is hidden here and immediately shown again by
                                    // updateAvatar for the second request.
                                    view.hideLoading();
                                    if (ServiceUtils.isSuccess(response)) {
                                        Map<String, String> param = new HashMap<>();
                                        param.put("avatar", response.getData().getUploadedPath());
                                        updateAvatar(param);
                                    } else {
                                        // An upload failure shows an error toast directly instead
                                        // of going through view.showError as updateAvatar does.
                                        CustomToast.showToast(VS.Companion.getInstance().getContext(), response.getMessage(), CustomToast.ERROR);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            sendToView(view -> {
                                view.showError(e.getMessage());
                                view.hideLoading();
                            });
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            // Logged under the VIHUB tag; the message is then shown and loading hidden in two
            // separate view calls.
            Log.e("VIHUB", "ERR::" + e.getMessage());
            sendToView(view -> {
                view.showError(e.getMessage());
            });
            sendToView(BaseView::hideLoading);
        }
    }
}
