// Stand-in for Firebase's FirebaseApp: keeps the apps initialized in this process (at most the default one).
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static final List<FirebaseApp> apps = new ArrayList<>();

    private final String packageName;

    private FirebaseApp(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "FirebaseApp[" + packageName + "]";
    }

    public static List<FirebaseApp> getApps(Context context) {
        synchronized (apps) {
            return new ArrayList<>(apps);
        }
    }

    /**
     * Firebase returns null when the resources hold no options; this stub always returns an app.
     */
    public static FirebaseApp initializeApp(Context context) {
        synchronized (apps) {
            if (apps.isEmpty()) {
                apps.add(new FirebaseApp(context.getPackageName()));
                Log.i("FirebaseApp", "initialized for " + context.getPackageName());
            }
            return apps.get(0);
        }
    }
}
