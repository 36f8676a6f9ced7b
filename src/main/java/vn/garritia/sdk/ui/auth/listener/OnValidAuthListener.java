package vn.garritia.sdk.ui.auth.listener;

/**
 * Receives the message of a failed sign-in check, for the host to display.
 */
public interface OnValidAuthListener {
    void onInvalidAuth(String errorMessage);
}
