package vn.garritia.sdk.ui.account.view;

import java.util.Map;

import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.ui.base.BaseView;

/**
 * Payment info form. onVerifyOtp receives the submitted params when the server asks for an OTP
 * first.
 */
public interface UpdatePaymentInfoView extends BaseView {

    void onGetUserDetailSuccess(UserProfile profile);

    void onGetUserDetailFailed(String message);

    void onSaveInfoSuccess(Map<String, String> params);

    void onVerifyOtp(Map<String, String> params);
}
