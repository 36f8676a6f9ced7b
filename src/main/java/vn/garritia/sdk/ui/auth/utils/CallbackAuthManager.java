/*
 * Holds one process-wide AuthContainerListener in a static field, so code without a direct
 * reference can reach it. setCallback replaces any earlier listener, and getCallback returns null
 * until one is set or after clearCallback.
 */
package vn.garritia.sdk.ui.auth.utils;

import vn.garritia.sdk.ui.auth.listener.AuthContainerListener;

public class CallbackAuthManager {
    private static AuthContainerListener callback = null;

    public static void setCallback(AuthContainerListener callback) {
        CallbackAuthManager.callback = callback;
    }

    public static void clearCallback() {
        CallbackAuthManager.callback = null;
    }

    public static AuthContainerListener getCallback() {
        return callback;
    }
}
