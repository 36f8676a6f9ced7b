/*
 * Drives the SDK's start-up as a game does, through the Unity bridge or VS.Companion directly. It
 * checks what lands in the stored preferences, in the server log and in the result channels.
 * Server settings and version answers are set on the test server before init and reset in finally
 * so later tests start from the defaults. Results reach the test either as UnityPlayer.messages
 * addressed to the registered object or through results.
 */
package vn.garritia.sdk.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.renlalia.rgsonline.SEASDKManagerJava;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vn.garritia.sdk.R;
import vn.garritia.sdk.SdkTest;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.helpers.LocaleHelper;
import vn.garritia.sdk.ui.account.activity.CustomConfirmActivity;

/** Setup jobs A1–A7: initialize, results, remote settings, version check, lifecycle hook, server mode. */
public class SetupJobsTest extends SdkTest {

    /** A1, A2, A3, A6, A7: a Unity game picks staging, initializes, and gets its results. */
    @Test
    public void unityInitStartsTheSdkOnTheChosenServer() throws Exception {
        // companyCode is served by the settings request, so seeing it in preferences marks the
        // settings fetch as done.
        server.settings.put("companyCode", "GARR");
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            UnityPlayer.currentActivity = game;
            SEASDKManagerJava bridge = new SEASDKManagerJava();
            bridge.registerUnityCallbackObject("SDKObject");
            // Mode 0 picks staging, stored as STAG in the mode preference.
            bridge.SetSDKMode(0);
            // The vi-VN locale passed here is stored so that LocaleHelper later reads the language
            // vi.
            bridge.OnInit("vi-VN", true, false);

            PreferenceUtils pref = VS.Companion.getInstance().getPref();
            await(() -> "GARR".equals(pref.getString("company_code")));
            assertEquals("true", pref.getString("allow_basic_login"));
            assertEquals("false", pref.getString("tracking_appsflyer"));
            assertEquals("STAG", pref.getString("mode"));
            assertTrue(server.log().contains("GET /id/vihub-api/settings"));
            // The version check has its own await, since it is not known to be logged by the time
            // the settings are in.
            await(() -> server.log().contains("POST /id/vihub-api/check-version-force-update"));
            assertEquals("vi", LocaleHelper.getLang(game));
            // The ad id is filled in later, so the await holds until VS reports the same id the
            // advertising client gives.
            await(() -> AdvertisingIdClient.getAdvertisingIdInfo(game).getId().equals(VS.Companion.getAdID()));

            // SDK parts report through the listener OnInit installed, to the registered object.
            VS.Companion.getHandleResultListener().onActionComplete(VS.REQUEST_LOGOUT_SUCCESS, VS.RESULT_OK, null);
            // REQUEST_LOGOUT_SUCCESS goes to CallbackOnLogout, and null data arrives as the text
            // null.
            assertTrue(UnityPlayer.messages.contains("SDKObject.CallbackOnLogout: null"));
        } finally {
            server.settings.clear();
        }
    }

    /** A4: an older version gets the upgrade prompt and result 288; a forced upgrade cannot be dismissed. */
    @Test
    public void olderVersionIsPromptedToUpgrade() throws Exception {
        server.latestVersion = "9.9.9";
        server.forceUpgrade = true;
        try {
            synchronized (server) { // the stand-in answers only once the game has set its listener
                initGame();
            }
            // Result 288 carries the newer version in its data.
            await(() -> results.stream().anyMatch(r -> r.startsWith("288 SUCCESS ") && r.contains("9.9.9")));
            Intent prompt = shadowOf(game).getNextStartedActivity();
            assertEquals(CustomConfirmActivity.class.getName(), prompt.getComponent().getClassName());
            // The forceUpdateActivity extra makes the confirm screen the forced prompt: no cancel
            // button, and back does not close it.
            assertEquals("forceUpdateActivity", prompt.getStringExtra("activity"));

            CustomConfirmActivity confirm = Robolectric.buildActivity(CustomConfirmActivity.class, prompt).setup().get();
            idle();
            Button ok = confirm.findViewById(R.id.btn_ok);
            assertEquals(VS.Companion.getStringResource(R.string.btn_upgrade), ok.getText().toString());
            assertEquals(View.GONE, confirm.findViewById(R.id.btn_cancel).getVisibility());
            confirm.onBackPressed();
            assertFalse(confirm.isFinishing());
            ok.performClick();
            // Upgrade opens a VIEW intent on the server's download path for Android and the latest
            // version.
            Intent store = shadowOf(confirm).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(server.baseUrl() + "/download/ANDROID/9.9.9", store.getDataString());
        } finally {
            server.latestVersion = "";
            server.forceUpgrade = false;
        }
    }

    /** A5: with the lifecycle hook, a notification tap reaches the game (281) and a later session counts as re-engagement. */
    @Test
    public void lifecycleHookReportsTapsAndReturns() throws Exception {
        initGame();
        // init with the Application installs the lifecycle hook, which watches the activities
        // started after it.
        VS.Companion.init(RuntimeEnvironment.getApplication());
        Intent tap = new Intent(game, Activity.class).putExtra("from_notification", true).putExtra("identifier", "daily");
        var screen = Robolectric.buildActivity(Activity.class, tap).setup();
        // No await: the hook reports 281 while the tapped screen is being set up, with the
        // identifier extra as data.
        assertTrue(results.contains("281 SUCCESS {identifier: daily}"));
        // Pausing, stopping and starting the screen again starts a new session, which is reported
        // to tracking as af_re_engage.
        screen.pause().stop();
        screen.start();
        await(() -> server.received("v1/tracking").stream().anyMatch(e -> e.get("event_name").getAsString().equals("af_re_engage")));
    }

    /** A2: a listener the game sets before initializing still gets the results. */
    @Test
    public void listenerSetBeforeInitKeepsTheResults() throws Exception {
        // No initGame here: the listener is set before doInitialize, and the result check shows
        // init still delivers to it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        VS.Companion.setResultListener((code, status, data) -> results.add(code + " " + status + " " + data));
        VS.Companion.doInitialize(game, VS.SdkMode.PROD, "en", true, true);
        VS.Companion.getHandleResultListener().onActionComplete(VS.REQUEST_LOGOUT_SUCCESS, VS.RESULT_OK, null);
        // REQUEST_LOGOUT_SUCCESS arrives as code 276 and RESULT_OK as SUCCESS, giving "276 SUCCESS
        // null".
        assertTrue(results.contains("276 SUCCESS null"));
    }
}
