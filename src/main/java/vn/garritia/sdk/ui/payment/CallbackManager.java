/*
 * Holds one process-wide CallbackPayment in a static field; setting it replaces the previous one,
 * and clearing it makes getCallback return null.
 */
package vn.garritia.sdk.ui.payment;

public class CallbackManager {
    private static CallbackPayment callback;

    public static CallbackPayment getCallback() {
        return callback;
    }

    public static void setCallback(CallbackPayment callback) {
        CallbackManager.callback = callback;
    }

    public static void clearCallback() {
        callback = null;
    }
}
