/*
 * Holds one process-wide CallbackRegister in a static field. setCallback overwrites the previous
 * value, and getCallback returns null before any set or after clearCallback.
 */
package vn.garritia.sdk.ui.auth.utils;

import vn.garritia.sdk.ui.auth.listener.CallbackRegister;

public class CallbackRegisterManager {
    private static CallbackRegister callback = null;

    public static void setCallback(CallbackRegister callback) {
        CallbackRegisterManager.callback = callback;
    }

    public static void clearCallback() {
        CallbackRegisterManager.callback = null;
    }

    public static CallbackRegister getCallback() {
        return callback;
    }
}
