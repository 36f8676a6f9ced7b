/*
 * Drives the user detail screen: it checks whether the account has a password, loads the profile,
 * locks the account and changes the avatar, reporting to a UserDetailView. Each operation shows
 * loading, runs its request on the IO scheduler, observes on the main thread and reaches the view
 * only through sendToView. A profile load rejected with error code 3 or 401 shows an unauthorized
 * toast and logs the user out through VSHelper. Changing the avatar takes two requests:
 * uploadAvatar sends the file, and on success calls updateAvatar with the returned path.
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

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.BaseResponse;
import vn.garritia.sdk.data.model.UploadResponse;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.helpers.VSHelper;
import vn.garritia.sdk.ui.account.view.UserDetailView;
import vn.garritia.sdk.ui.base.BasePresenter;
import vn.garritia.sdk.ui.base.BaseView;
import vn.garritia.sdk.ui.widget.CustomToast;

public class UserContainerPresenter extends BasePresenter<UserDetailView> {

  private final VSService vsService;
  private final String TAG = "VIHUB";

  public UserContainerPresenter() {
    vsService = ServiceUtils.createSgameService();
  }

  /**
   * Sends the check-block-account request and reports whether the account has a password. A
   * response that is not a success only hides loading and calls nothing else on the view.
   */
  public void checkHasPass() {
    try {
      sendToView(view -> view.showLoading());
      vsService.checkBlockAccount().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {
        }

        @Override
        public void onNext(@NonNull BaseResponse response) {
          if (response == null) return;
          sendToView(view -> {
            view.hideLoading();
            if (ServiceUtils.isSuccess(response)) {
              // The data is compared through its string form. Only the exact text "true" gives
              // true, so values such as "True" or "1" are reported as false.
              view.checkHasPassSuccess(response.getData().toString().equals("true"));
            }
          });
        }

        @Override
        public void onError(@NonNull Throwable e) {
          sendToView(view -> {
            view.showError(e.getMessage());
            view.hideLoading();
          });
        }

        // Loading is not hidden here, so this method depends on onNext or onError having already
        // hidden it.
        @Override
        public void onComplete() {

        }
      });


    } catch (Exception ex) {
      Log.e(TAG, "ERR::" + ex.getMessage());
      sendToView(BaseView::hideLoading);
    }
  }

  /**
   * Loads the profile and saves the sign-up and bill-verified flags as "true"/"false" strings. It
   * also stores the whole profile, serialised by Gson, under user_object.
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
        public void onNext(@NonNull UserProfile userProfile) {
          if (userProfile == null) {
            return;
          }
          sendToView(view -> {
            view.hideLoading();
            if (ServiceUtils.isSuccess(userProfile)) {
              AppsFlyerLib.getInstance().setCustomerUserId(userProfile.getData().get_id());

              PreferenceUtils pref = VS.Companion.getInstance().getPref();
              boolean isSignUp = userProfile.getData().getIsSignUp();
              boolean isBillVerified = userProfile.getData().getIsBillVerified();
              pref.saveString("is_sign_up", String.valueOf(isSignUp));
              pref.saveString("is_bill_verified", String.valueOf(isBillVerified));
              pref.saveString("user_object", new Gson().toJson(userProfile));

              view.onGetUserDetailSuccess(userProfile);
            } else if (userProfile.getErrorCode() == 3 || userProfile.getErrorCode() == 401) {
              String msg = VS.Companion.getStringResource(R.string.msg_err_unauthorized);
              Context context = VS.Companion.getInstance().getContext();

              CustomToast.showToast(context, msg, CustomToast.ERROR);

              // The helper is built from the context held by the VS singleton rather than from the
              // view.
              new VSHelper(context)
                .handleLogout();
            } else {
              view.onGetUserDetailFailed();
            }
          });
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
          sendToView(view -> view.hideLoading());
        }
      });
    } catch (Exception e) {
      // Unlike the other methods, a synchronous failure here is also shown to the user as an
      // error, after loading is hidden.
      sendToView(view -> {
        view.hideLoading();
        view.showError(e.getMessage());
      });
    }
  }

  /**
   * Asks the server to block the account with the given parameters. Loading is hidden only in
   * onNext or onError, since onComplete is empty.
   */
  public void lockAccount(Map<String, String> param) {
    try {
      sendToView(BaseView::showLoading);
      vsService.blockAccount(param)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<BaseResponse>() {
          @Override
          public void onSubscribe(@NonNull Disposable d) {
          }

          @Override
          public void onNext(@NonNull BaseResponse response) {
            if (response == null) return;
            sendToView(view -> {
              view.hideLoading();
              if (ServiceUtils.isSuccess(response)) {
                view.lockAccountSuccess();
              } else {
                // Error code 15 shows the server's own message. Every other failure code shows the
                // generic lock-failed string from resources.
                if (response.getErrorCode() == 15) {
                  view.showError(response.getMessage());
                } else {
                  view.showError(VS.Companion.getInstance().getContext().getString(R.string.msg_lock_account_failed));
                }
              }
            });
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
      // The exception is only logged; the user sees nothing beyond the loading being hidden.
      Log.e("VIHUB", "ERR::" + e.getMessage());
      sendToView(BaseView::hideLoading);
    }
  }

  /**
   * Saves optional profile fields; uploadAvatar calls it with a single "avatar" entry. A success
   * only shows a toast and calls no success method on the view.
   */
  public void updateAvatar(Map<String, String> avatar) {

    try {
      sendToView(BaseView::showLoading);
      vsService.updateOptionalProfile(avatar)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {
        }

        @Override
        public void onNext(@NonNull BaseResponse response) {
          if (response == null) {
            return;
          }
          sendToView(view -> {
            view.hideLoading();
            Context context = VS.Companion.getInstance().getContext();

            if (ServiceUtils.isSuccess(response)) {
              // The success toast uses the context from the VS singleton, not the view.
              CustomToast.showToast(context, context.getString(R.string.err_upload_avatar_scc), CustomToast.SUCCESS);
            } else {
              view.showError(response.getMessage());
            }
          });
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
      // The error is sent first and hiding loading second, as two separate sendToView calls.
      sendToView(view -> view.showError(e.getMessage()));
      sendToView(UserDetailView::hideLoading);
    }
  }

  /**
   * Uploads the file part. On success the uploaded path is wrapped in a map and passed to
   * updateAvatar. A failed upload appears as an error toast rather than through view.showError.
   */
  public void uploadAvatar(@retrofit2.http.Part MultipartBody.Part file) {
    try {
      sendToView(BaseView::showLoading);
      vsService.uploadFile(file)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UploadResponse>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {
        }

        @Override
        public void onNext(@NonNull UploadResponse uploadResponse) {
          if (uploadResponse == null) {
            return;
          }
          sendToView(view -> {
            view.hideLoading();
            if (ServiceUtils.isSuccess(uploadResponse)) {

              Map<String, String> avatar = new HashMap<>();
              // For example, an uploaded path of "/img/a.png" becomes {"avatar": "/img/a.png"} for
              // the profile update request.
              avatar.put("avatar", uploadResponse.getData().getUploadedPath());

              // Loading was just hidden above, and updateAvatar shows it again for its own
              // request, so the indicator goes off and back on between the two requests.
              updateAvatar(avatar);

            } else {
              CustomToast.showToast(VS.Companion.getInstance().getContext(), uploadResponse.getMessage(), CustomToast.ERROR);
            }
          });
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
      sendToView(view -> view.showError(e.getMessage()));
      sendToView(UserDetailView::hideLoading);
    }
  }
}
