package vn.garritia.sdk.ui.auth.listener;

/**
 * Receives the tokens of a successful login from LoginFragment. The lifetimes are in seconds.
 */
public interface LoginListener {
    void onSuccess(String accessToken, String refreshToken, long expiresIn, long refreshExpiresIn);
}
