package vn.garritia.sdk.ui.listener;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Callback interface for verifying payment status after an update.
 *
 * <p>It provides the result key, optional message, transaction ID, and additional metadata (extras).</p>
 */
public interface UpdatePaymentVerifyCallback {

    /**
     * Called when the payment verification task is complete.
     *
     * @param field The verified e-mail address or phone number.
     * @param type The kind of field, such as "email" or "phone".
     * @param otp The verification code, if any.
     * @param params The request parameters to send again after the verification.
     */
    void onTaskComplete(String field, @Nullable String type, @Nullable String otp, Map<String, String> params);
}
