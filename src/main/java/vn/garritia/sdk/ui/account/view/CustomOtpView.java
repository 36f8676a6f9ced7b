package vn.garritia.sdk.ui.account.view;

import java.util.Map;

import vn.garritia.sdk.ui.base.BaseView;

/**
 * OTP screen. The String form names the verified channel ("email" or "phone"); the Map form hands
 * back the request params that were verified.
 */
public interface CustomOtpView extends BaseView {

    void onVerifyOtpSuccess(String type);

    void onVerifyOtpSuccess(Map<String, String> params);
}
