/*
 * Callbacks a verification presenter sends to the code entry screen: plain success, success with a
 * password-change response, login verification, code resend, and issued login tokens.
 */
package vn.garritia.sdk.ui.auth.view;

import vn.garritia.sdk.data.model.account.AuthChangePassResponse;
import vn.garritia.sdk.ui.base.BaseView;

/**
 * Code entry screen for register, login and unlock verification.
 */
public interface AuthVerifyView extends BaseView {

    void onVerifySuccess();

    void onVerifySuccess(AuthChangePassResponse response);

    void onVerifyLoginSuccess();

    void onResendCodeSuccess();

    void onLoginSuccess(String accessToken, String refreshToken, long expiresIn, long refreshExpiresIn);
}
