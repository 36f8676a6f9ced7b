// Stand-in for Firebase Crashlytics: keeps the collection setting and logs it.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public volatile boolean crashlyticsCollectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * This stub keeps the setting in memory only, while Firebase persists it across runs.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        crashlyticsCollectionEnabled = enabled;
        Log.i("FirebaseCrashlytics", "collection enabled: " + enabled);
    }
}
