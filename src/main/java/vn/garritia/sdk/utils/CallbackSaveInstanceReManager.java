/*
 * Static single slot for a CallbackSaveInstanceRe, apart from CallbackSaveInstanceManager; set
 * replaces it, and clear makes getCallback return null.
 */
package vn.garritia.sdk.utils;

public class CallbackSaveInstanceReManager {
    private static CallbackSaveInstanceRe callback;

    public static void setCallback(CallbackSaveInstanceRe cb) {
        callback = cb;
    }

    public static CallbackSaveInstanceRe getCallback() {
        return callback;
    }

    public static void clearCallback() {
        callback = null;
    }
}
