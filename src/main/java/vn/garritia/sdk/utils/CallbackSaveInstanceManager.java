/*
 * Holds one process-wide CallbackSaveInstance in a static field; set replaces the previous one,
 * and clear makes getCallback return null.
 */
package vn.garritia.sdk.utils;

public class CallbackSaveInstanceManager {
    private static CallbackSaveInstance callback;

    public static void setCallback(CallbackSaveInstance cb) {
        callback = cb;
    }

    public static CallbackSaveInstance getCallback() {
        return callback;
    }

    public static void clearCallback() {
        callback = null;
    }
}
