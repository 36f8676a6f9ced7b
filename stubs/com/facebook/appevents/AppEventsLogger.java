// Stand-in for the Facebook SDK's AppEventsLogger: keeps the activated app and every logged event
// and purchase, and logs them.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static volatile Application activatedApp;
    /** Each logged event as "name params", each purchase as "purchase amount currency params". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activatedApp = application;
        Log.i("AppEventsLogger", "activated " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        record("purchase " + purchaseAmount + " " + currency + " " + parameters);
    }

    private static void record(String entry) {
        events.add(entry);
        Log.i("AppEventsLogger", entry);
    }
}
