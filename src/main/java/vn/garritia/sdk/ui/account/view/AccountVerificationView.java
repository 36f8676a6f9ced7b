package vn.garritia.sdk.ui.account.view;

import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.ui.base.BaseView;

/**
 * E-mail and phone verification screen. type is "email" or "phone".
 */
public interface AccountVerificationView extends BaseView {

    void onGetUserDetailSuccess(UserProfile model);

    void onGetUserDetailFailed(String message);

    void onVerifyOtpSuccess(String type);

    void onVerifyOtpFailed(int code, String type);
}
