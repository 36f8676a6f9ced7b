package vn.garritia.sdk.ui.account.view;

import java.util.Map;

import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.ui.base.BaseView;

/**
 * Profile screen. onVerifyOtp receives the submitted params when the server asks for an OTP first.
 */
public interface UserProfileView extends BaseView {

    void onGetUserDetailSuccess(UserProfile user);

    void onGetUserDetailFailed(int code);

    void onSaveProfileSuccess();

    void onSaveProfileFailed(String msg);

    void onVerifyOtp(Map<String, String> params);
}
