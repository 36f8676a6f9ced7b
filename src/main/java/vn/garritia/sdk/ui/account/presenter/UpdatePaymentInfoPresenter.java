/*
 * Loads the signed-in user's profile and submits renewed billing details, reporting each step to
 * an UpdatePaymentInfoView. Both requests run on the IO scheduler and deliver results on the
 * Android main thread. Every view call goes through sendToView from BasePresenter. Each request
 * shows the loading indicator before subscribing and hides it on a result, an error or completion.
 * A successful profile load also records the sign-up and bill-verified flags in preferences before
 * the view is told.
 */
package vn.garritia.sdk.ui.account.presenter;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;

import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.data.model.account.VerifyAccountResponse;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.ui.account.view.UpdatePaymentInfoView;
import vn.garritia.sdk.ui.base.BasePresenter;

public class UpdatePaymentInfoPresenter extends BasePresenter<UpdatePaymentInfoView> {
  private final String TAG = "VIHUB";

  private final VSService vsService;

  public UpdatePaymentInfoPresenter() {
    vsService = ServiceUtils.createSgameService();
  }

  /**
   * Fetches the profile. On success it sets the AppsFlyer customer user id to the profile's _id
   * and saves is_sign_up and is_bill_verified as the strings "true" or "false", then hands the
   * profile to the view. Otherwise the server message goes to onGetUserDetailFailed.
   */
  public void getAccountDetail() {

    try {
      sendToView(UpdatePaymentInfoView::showLoading);
      vsService.getUserProfile()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<UserProfile>() {
          @Override
          public void onSubscribe(@NonNull Disposable d) {
          }

          @Override
          public void onNext(@NonNull UserProfile profile) {
            if (profile == null) {
              return;
            }
            sendToView(view -> {
              view.hideLoading();
              if (ServiceUtils.isSuccess(profile)) {

                AppsFlyerLib.getInstance().setCustomerUserId(profile.getData().get_id());
                PreferenceUtils pref = VS.Companion.getInstance().getPref();
                boolean isSignUp = profile.getData().getIsSignUp();
                boolean isBillVerified = profile.getData().getIsBillVerified();
                pref.saveString("is_sign_up", String.valueOf(isSignUp));
                pref.saveString("is_bill_verified", String.valueOf(isBillVerified));

                view.onGetUserDetailSuccess(profile);
              } else {
                view.onGetUserDetailFailed(profile.getMessage());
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
            // hideLoading also runs in onNext, so a stream that completes without an item still
            // clears the indicator.
            sendToView(UpdatePaymentInfoView::hideLoading);
          }
        });
    } catch (Exception ex) {
      // Only exceptions thrown while building or subscribing the chain land here. Failures of the
      // request itself arrive in onError instead.
      Log.e(TAG, "ERR::" + ex.getMessage());
      sendToView(UpdatePaymentInfoView::hideLoading);
    }
  }

  /**
   * Sends the map to the billing renewal endpoint. The same map is passed back to the view both on
   * success and when the OTP branch is taken.
   */
  public void updatePaymentInfo(Map<String, String> data) {

    try {
      sendToView(view -> view.showLoading());
      vsService.accountRenewalBilling(data)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<VerifyAccountResponse>() {
          @Override
          public void onSubscribe(@NonNull Disposable d) {

          }

          @Override
          public void onNext(@NonNull VerifyAccountResponse response) {
            final int ERROR_CODE_ACCOUNT_REGISTER_CANCELED = 20;
            if (response == null) {
              return;
            }
            sendToView(view -> {
              view.hideLoading();
              if (response.getStatus()) {
                view.onSaveInfoSuccess(data);
              } else {
                // Error code 20 routes to onVerifyOtp with the submitted data and returns early,
                // so no error message is shown. Any other failure shows the server message.
                if (response.getErrorCode() == ERROR_CODE_ACCOUNT_REGISTER_CANCELED) {
                  view.onVerifyOtp(data);
                  return;
                }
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
            sendToView(view -> view.hideLoading());
          }
        });
    } catch (Exception ex) {
      Log.e("ERROR UPDATE PAYMENT INFO", "ERR::" + ex.getMessage());
      sendToView(view -> view.hideLoading());
    }
  }
}
