/*
 * Drives the SDK's tracking through two entry points, the SEASDKManagerJava Unity bridge and
 * VS.Companion, and checks each event in three places: as a JSON body the test server received on
 * v1/tracking, and as an entry in the events lists that AppsFlyerLib and FirebaseAnalytics expose.
 * Which trackers are on comes from server.settings. tracking() pushes those settings through
 * VS.Companion.getSettings() and waits until the preferences hold them, so it must run before
 * sending any event that a switch should filter. The @After hook empties server.settings so that
 * one test's switches do not reach the next.
 */
package vn.garritia.sdk.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.renlalia.rgsonline.SEASDKManagerJava;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import vn.garritia.sdk.SdkTest;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.remote.ServiceUtils;

/** Tracking jobs I1, I2: events reach the tracking server, and AppsFlyer and Firebase as the settings allow. */
public class TrackingJobsTest extends SdkTest {
    /**
     * Entries are matched by event name (see sent), so entries already in the list do not disturb
     * the checks.
     */
    private final List<String> appsFlyer = AppsFlyerLib.getInstance().events;
    /**
     * Assigned in each test from the activity in use, because FirebaseAnalytics.getInstance needs
     * a context.
     */
    private List<String> firebase;

    @After
    public void clearSettings() {
        server.settings.clear();
    }

    /** Applies the control centre's tracking settings and waits until the SDK has stored them. */
    private void tracking(boolean appsflyer, boolean firebaseAnalytics) throws InterruptedException {
        server.settings.put("trackingAppsflyer", appsflyer);
        server.settings.put("trackingFirebase", firebaseAnalytics);
        VS.Companion.getSettings();
        PreferenceUtils pref = VS.Companion.getInstance().getPref();
        // Preferences hold the flags as the strings "true" or "false", so the booleans are
        // compared through String.valueOf. Waiting for both keys keeps the test from sending
        // events before the settings response has been stored.
        await(() -> String.valueOf(appsflyer).equals(pref.getString("tracking_appsflyer"))
                && String.valueOf(firebaseAnalytics).equals(pref.getString("tracking_firebase_analytics")));
    }

    private JsonObject tracked(String event) throws InterruptedException {
        // Waits until an event of this name has reached v1/tracking, then returns the first match.
        // If a name was sent twice, this gives the earlier body.
        await(() -> server.received("v1/tracking").stream().anyMatch(e -> e.get("event_name").getAsString().equals(event)));
        return server.received("v1/tracking").stream().filter(e -> e.get("event_name").getAsString().equals(event)).findFirst().get();
    }

    private boolean sent(List<String> events, String event) {
        // Tracker lists hold "name payload" lines, so the trailing space keeps "no_af" from
        // matching a longer name such as "no_af2".
        return events.stream().anyMatch(e -> e.startsWith(event + " "));
    }

    /** I1: a Unity game's event reaches the tracking server, AppsFlyer and Firebase, its values as strings. */
    @Test
    public void unityEventReachesEveryTracker() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        firebase = FirebaseAnalytics.getInstance(game).events;
        SEASDKManagerJava bridge = new SEASDKManagerJava();
        bridge.OnInit("en", true, true);
        // The settings are applied after OnInit, so the events below are sent with both trackers
        // on.
        tracking(true, true);

        // The JSON holds 5 as a number, yet the server body must carry it as the string "5".
        // AppsFlyer gets a map whose key order is not fixed, so both orders are accepted.
        bridge.OnAFCustomTracking("level_up", "{\"level\":5,\"hero\":\"mage\"}");
        JsonObject event = tracked("level_up");
        assertEquals("sdk-client", event.get("client_id").getAsString());
        assertEquals("5", event.getAsJsonObject("event_data").get("level").getAsString());
        assertTrue(appsFlyer.contains("level_up {level=5, hero=mage}") || appsFlyer.contains("level_up {hero=mage, level=5}"));
        assertTrue(sent(firebase, "level_up"));

        // Malformed JSON must not stop the bridge: the next event still arrives. Waiting for
        // after_bad first gives bad_json time to have been sent, if it was going to be.
        bridge.OnAFCustomTracking("bad_json", "{level");
        bridge.OnAFCustomTracking("after_bad", "{}");
        tracked("after_bad");
        assertTrue(server.received("v1/tracking").stream().noneMatch(e -> e.get("event_name").getAsString().equals("bad_json")));
    }

    /** Each setting switches its tracker off; a server-only event skips both; the server always gets the event. */
    @Test
    public void trackersSkippedUnderTheirSettings() throws Exception {
        firebase = FirebaseAnalytics.getInstance(initGame()).events;
        // Each tracking call waits until its settings are stored, so each following event is sent
        // under exactly those switches.
        tracking(false, true);
        VS.Companion.doAFCustomTracking("no_af", Map.of());
        tracking(true, false);
        VS.Companion.doAFCustomTracking("no_fa", Map.of());
        // Sent while AppsFlyer is on, so its absence from AppsFlyer's list is due to the trailing
        // true; Firebase is off here in any case.
        VS.Companion.doAFCustomTracking("server_only", Map.of(), true);
        // Waiting on the server for all three events gives the tracker calls time to happen before
        // the negative checks below.
        for (String e : List.of("no_af", "no_fa", "server_only")) tracked(e);

        assertTrue(!sent(appsFlyer, "no_af") && sent(firebase, "no_af"));
        assertTrue(sent(appsFlyer, "no_fa") && !sent(firebase, "no_fa"));
        assertTrue(!sent(appsFlyer, "server_only") && !sent(firebase, "server_only"));
    }

    /** I2: opening the app, showing an SDK screen and signing out are tracked by themselves. */
    @Test
    public void automaticEvents() throws Exception {
        initGame();
        tracked("af_app_open");
        VS.Companion.doShowProfile(game);
        // Showing the profile screen sends af_content_view, and its af_content_type names the
        // screen shown, here UserSettingScreen.
        assertEquals("UserSettingScreen", tracked("af_content_view").getAsJsonObject("event_data").get("af_content_type").getAsString());
        VS.Companion.doLogout();
        assertEquals("1", tracked("af_logout").getAsJsonObject("event_data").get("af_success").getAsString());
    }

    /** A release build writes no request or response body (password, tokens, event data) to the log. */
    @Test
    public void networkLogsCarryNoBodies() throws Exception {
        // A thread-safe list, because log records can be published from HTTP worker threads while
        // the test reads the list.
        List<String> logged = new java.util.concurrent.CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        // The handler goes on the java.util.logging logger named "okhttp3". It is removed in
        // finally so that later tests do not collect into this list.
        Logger okhttp = Logger.getLogger("okhttp3");
        okhttp.addHandler(handler);
        try {
            initGame();
            server.addUser("quiet@example.com", "Secret123");
            // Logs in through the service directly and blocks for the reply, so the password and
            // the returned token pass through the HTTP stack.
            ServiceUtils.createSgameService().login(Map.of("email", "quiet@example.com", "password", "Secret123")).blockingFirst();
            VS.Companion.doAFCustomTracking("quiet_event", Map.of());
            tracked("quiet_event");
            // Checks three values that only a request or response body would carry: the password
            // sent, the token field of the reply and the tracked event's name.
            assertTrue(logged.stream().noneMatch(m -> m.contains("Secret123") || m.contains("access_token") || m.contains("quiet_event")));
        } finally {
            okhttp.removeHandler(handler);
        }
    }
}
