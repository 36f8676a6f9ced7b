// Stand-in for the Facebook SDK's FacebookSdk: remembers that it was initialized and logs it.
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
    public static volatile boolean fullyInitialized;

    private FacebookSdk() {
    }

    public static void fullyInitialize() {
        fullyInitialized = true;
        Log.i("FacebookSdk", "fully initialized");
    }
}
