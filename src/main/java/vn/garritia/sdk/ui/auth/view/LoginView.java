package vn.garritia.sdk.ui.auth.view;

import vn.garritia.sdk.ui.base.BaseView;

/**
 * Login form. The failure forms carry the server message, plus either the credentials that were
 * tried or the server's state code.
 */
public interface LoginView extends BaseView {

    void onLoginSuccess(String accessToken, String refreshToken, long expiresIn, long refreshExpiresIn);

    void onLoginFailed(String message);

    void onLoginFailed(String message, Long code);

    void onLoginFailed(String message, String email, String password);
}
