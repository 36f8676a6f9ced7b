// Stand-in for AppsFlyer's AppsFlyerLib (6.x): keeps the settings, listeners, customer user id and
// every logged event it is given, and logs them. No attribution or deep link ever arrives by itself.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.deeplink.DeepLinkListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public volatile boolean debugLog;
    public volatile String devKey;
    public volatile AppsFlyerConversionListener conversionListener;
    public volatile DeepLinkListener deepLinkListener;
    public volatile boolean started;
    public volatile String customerUserId;
    /** Each logged event as "name values". */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
        Log.i(TAG, "debug log: " + debugLog);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        Log.i(TAG, "init for " + context.getPackageName());
        return this;
    }

    public void start(Context context) {
        started = true;
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String entry = eventName + " " + eventValues;
        events.add(entry);
        Log.i(TAG, "event " + entry);
    }

    /** A null id clears it. */
    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
        Log.i(TAG, "customer user id: " + customerUserId);
    }

    public void subscribeForDeepLink(DeepLinkListener deepLinkListener) {
        this.deepLinkListener = deepLinkListener;
        Log.i(TAG, "deep link listener subscribed");
    }
}
