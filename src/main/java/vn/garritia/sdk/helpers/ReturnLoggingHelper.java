/*
 * Keeps one timestamp in private preferences and sends an af_re_engage custom event whenever a
 * session starts after an earlier start or end was recorded on this install.
 */
package vn.garritia.sdk.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import vn.garritia.sdk.VS;

public class ReturnLoggingHelper {
    private static final String PREF_NAME = "GameReturnLogger";
    private static final String LAST_SESSION_TIME = "last_session_time";

    private final SharedPreferences preferences;

    public ReturnLoggingHelper(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gọi khi người chơi mở game
     */
    public void onSessionStart() {
        long currentTime = System.currentTimeMillis();
        // A stored 0 or a missing key means no earlier session, so the first launch logs nothing.
        // Any earlier record counts, whatever time has passed since.
        long lastTime = preferences.getLong(LAST_SESSION_TIME, 0);
        if (lastTime > 0) {
            // Player has played before
            logReEngageEvent();
        }

        // Lưu thời điểm đăng nhập hiện tại
        preferences.edit().putLong(LAST_SESSION_TIME, currentTime).apply();
    }

    /**
     * Gọi khi người chơi thoát game
     */
    public void onSessionEnd() {
        long currentTime = System.currentTimeMillis();

        // apply() writes asynchronously. The end time overwrites the start time, and the start
        // check only tests whether any time is set.
        preferences.edit().putLong(LAST_SESSION_TIME, currentTime).apply();
    }

    private void logReEngageEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        VS.Companion.doAFCustomTracking("af_re_engage", eventValue);
    }
}
