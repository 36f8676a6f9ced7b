package vn.garritia.sdk.ui.listener;

import org.jetbrains.annotations.Nullable;

/**
 * Callback interface for account verification events.
 *
 * <p>This listener is triggered when an account verification task finishes.
 * It provides the status, optional message, and optional data payload from the verification process.</p>
 */
public interface AccountVerifyCallback {

    /**
     * Called when the account verification task is completed.
     *
     * @param verifyKey Verification status key.
     * @param message Optional message describing the result or error.
     * @param data Optional raw data payload returned from the verification process.
     */
    void onTaskComplete(String verifyKey, @Nullable String message, @Nullable String data);
}
