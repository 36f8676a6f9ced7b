// Stand-in for Firebase Analytics: keeps the collection setting and every logged event, and logs them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public volatile boolean analyticsCollectionEnabled = true;
    /** Each logged event as "name params". */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        analyticsCollectionEnabled = enabled;
        Log.i("FirebaseAnalytics", "collection enabled: " + enabled);
    }

    public void logEvent(String name, Bundle params) {
        String entry = name + " " + params;
        events.add(entry);
        Log.i("FirebaseAnalytics", "event " + entry);
    }
}
