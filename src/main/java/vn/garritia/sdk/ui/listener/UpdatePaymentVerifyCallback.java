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
     * @param verifyKey Status key indicating payment result.
     * @param message Optional message explaining the result or error.
     * @param transactionId Transaction ID associated with the payment.
     * @param extras Additional metadata provided with the result.
     */
    void onTaskComplete(String verifyKey, @Nullable String message, @Nullable String transactionId, Map<String, String> extras);
}
