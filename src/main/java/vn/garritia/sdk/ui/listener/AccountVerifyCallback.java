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
     * @param field The verified e-mail address or phone number.
     * @param type The kind of field, such as "email" or "phone".
     * @param otp The verification code, if any.
     */
    void onTaskComplete(String field, @Nullable String type, @Nullable String otp);
}
