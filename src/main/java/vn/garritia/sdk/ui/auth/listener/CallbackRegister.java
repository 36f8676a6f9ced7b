package vn.garritia.sdk.ui.auth.listener;

/**
 * Hands the credentials of a finished sign-up to the login form, kept in CallbackRegisterManager.
 */
public interface CallbackRegister {
    void onSuccess(String email, String password);
}
