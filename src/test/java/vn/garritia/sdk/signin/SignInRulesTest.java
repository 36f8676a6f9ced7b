/*
 * Checks the rules the sign-in jobs rest on. It covers each form's field checks before any
 * request, the server's refusal messages, network failures while the server is stopped, token
 * refresh and logout, and which profile settings hold back the 273 result. screen builds any
 * screen straight from an intent, skipping the screens before it; profileUnder reloads settings
 * and profile and returns the results; signInOnTheStartPage starts a sign-in and hands back the
 * spinner. Tests that stop the server restart it on the same port in finally, and settings are
 * cleared there as well.
 */
package vn.garritia.sdk.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.standin.StandInServer;
import vn.garritia.sdk.ui.auth.activity.AuthChangePassActivity;
import vn.garritia.sdk.ui.auth.activity.AuthContainerActivity;
import vn.garritia.sdk.ui.auth.activity.AuthUnlockAccActivity;
import vn.garritia.sdk.ui.auth.activity.AuthVerifyActivity;
import vn.garritia.sdk.ui.auth.activity.ForgotPassActivity;
import vn.garritia.sdk.ui.auth.activity.LoginActivity;

/** The rules the sign-in jobs rest on: form checks, the server's refusals, and when 273 is sent. */
public class SignInRulesTest extends SignInTest {

    private static <T extends Activity> T screen(Class<T> type, Intent intent) {
        // setClass points the caller's intent at the screen, so extras such as "email" and
        // "activity" reach it. setup runs the full create-to-resume lifecycle before the idle.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        idle();
        return activity;
    }

    @Test
    public void loginAndRegisterFormsShowTheirChecks() throws Exception {
        LoginActivity login = loginScreen();
        // The request count taken here is compared at the end: no invalid submit may reach the
        // server.
        int requests = server.log().size();
        click(login, R.id.btn_login_email);
        assertEquals(text(R.string.email_require), error(login, R.id.email_err));
        assertEquals(text(R.string.err_password_require), error(login, R.id.password_err));
        type(login, R.id.edt_email, "not-an-email");
        // Typing clears the email error; a bad address is reported only on the next click.
        assertEquals("", error(login, R.id.email_err));
        // 51 characters is over the password limit the form enforces, so err_password_max is
        // shown.
        type(login, R.id.edt_password, "x".repeat(51));
        click(login, R.id.btn_login_email);
        assertEquals(text(R.string.err_email_regex), error(login, R.id.email_err));
        assertEquals(text(R.string.err_password_max), error(login, R.id.password_err));

        login.mViewPager.setCurrentItem(1, false);
        idle();
        click(login, R.id.btn_register);
        assertEquals(text(R.string.email_require), error(login, R.id.email_re_err));
        assertEquals(text(R.string.err_password_require), error(login, R.id.password_re_err));
        // "a@b" is non-empty but fails the email pattern.
        type(login, R.id.edt_email_re, "a@b");
        click(login, R.id.btn_register);
        assertEquals(text(R.string.err_email_regex), error(login, R.id.email_re_err));
        assertEquals(requests, server.log().size());
    }

    @Test
    public void codeAndEmailScreensShowTheirChecks() throws Exception {
        initGame();
        server.addUser("rules@mail.test", "secret");
        AuthVerifyActivity verify = screen(AuthVerifyActivity.class, new Intent().putExtra("email", "rules@mail.test").putExtra("activity", "register"));
        click(verify, R.id.btn_continue);
        assertEquals(text(R.string.err_verify_code_require), error(verify, R.id.code_err));
        // Five digits is the wrong length for a code, so the pattern error is shown without a
        // request.
        type(verify, R.id.edt_code, "12345");
        click(verify, R.id.btn_continue);
        assertEquals(text(R.string.err_verify_code_regex), error(verify, R.id.code_err));
        // The code is six digits but never the server's: if the real code is 000000, 111111 is
        // used, so the server answers "Wrong code".
        type(verify, R.id.edt_code, "000000".equals(server.code("rules@mail.test")) ? "111111" : "000000");
        click(verify, R.id.btn_continue);
        await(() -> "Wrong code".equals(toastOrNull()));

        // The unlock and forgot-password forms share the same field ids and the same email checks,
        // so one loop covers both.
        for (Class<? extends Activity> type : List.of(AuthUnlockAccActivity.class, ForgotPassActivity.class)) {
            Activity form = screen(type, new Intent());
            click(form, R.id.btn_continue);
            assertEquals(text(R.string.err_email_require), error(form, R.id.email_err));
            type(form, R.id.edt_email, "nobody");
            click(form, R.id.btn_continue);
            assertEquals(text(R.string.err_email_regex), error(form, R.id.email_err));
        }

        AuthChangePassActivity change = screen(AuthChangePassActivity.class, new Intent().putExtra("email", "rules@mail.test"));
        click(change, R.id.btn_continue);
        assertEquals(text(R.string.err_password_require), error(change, R.id.password_err));
        assertEquals(text(R.string.err_re_pass_require), error(change, R.id.re_pass_err));
        assertEquals(text(R.string.err_verify_code_require), error(change, R.id.verify_code_err));
        type(change, R.id.edt_password, "new-secret");
        type(change, R.id.edt_re_pass, "other");
        // A code containing letters fails the pattern even at six characters, and a differing
        // re-entered password is reported in the same submit.
        type(change, R.id.edt_verify_code, "12ab56");
        click(change, R.id.btn_continue);
        assertEquals(text(R.string.err_re_pass_not_match), error(change, R.id.re_pass_err));
        assertEquals(text(R.string.err_verify_code_regex), error(change, R.id.verify_code_err));
    }

    @Test
    public void serverRefusalsShowOnTheScreens() throws Exception {
        server.addUser("taken@mail.test", "secret");
        LoginActivity login = loginScreen();
        type(login, R.id.edt_email, "taken@mail.test");
        type(login, R.id.edt_password, "wrong");
        click(login, R.id.btn_login_email);
        await(() -> "Wrong account or password".equals(toastOrNull()));
        // A wrong password is shown both as a toast and in tv_invalid_user under the form.
        assertEquals("Wrong account or password", error(login, R.id.tv_invalid_user));

        login.mViewPager.setCurrentItem(1, false);
        idle();
        type(login, R.id.edt_email_re, "taken@mail.test");
        type(login, R.id.edt_password_re, "secret2");
        click(login, R.id.btn_register);
        await(() -> "Email already registered".equals(toastOrNull()));

        ForgotPassActivity forgot = screen(ForgotPassActivity.class, new Intent());
        type(forgot, R.id.edt_email, "nobody@mail.test");
        click(forgot, R.id.btn_continue);
        await(() -> "Account not found".equals(toastOrNull()));
        // None of these refusals reports a result to the game.
        assertTrue(results.isEmpty());
    }

    @Test
    public void sessionTheServerNoLongerKnowsEndsInLogout() throws Exception {
        server.addUser("gone@mail.test", "secret");
        signIn("gone@mail.test", "secret");
        pref().saveString("access_token", "unknown-access");
        // With both tokens unknown, the refresh also fails, so the profile call ends in logout
        // with the unauthorized toast.
        pref().saveString("refresh_token", "unknown-refresh");
        results.clear();
        VS.Companion.doGetProfile();
        await(() -> results.contains("276 SUCCESS null"));
        assertEquals(text(R.string.msg_err_unauthorized), toast());
        assertEquals("", pref().getString("access_token"));
    }

    @Test
    public void storedTokenTheServerNoLongerKnowsOpensTheSignInPage() throws Exception {
        server.addUser("stale@mail.test", "secret");
        signIn("stale@mail.test", "secret");
        pref().saveString("access_token", "unknown-access");
        pref().saveString("refresh_token", "unknown-refresh");
        // The same unknown tokens make the login call start the sign-in page, where b1's valid
        // token started nothing.
        VS.Companion.doLogin(game);
        open(AuthContainerActivity.class);
    }

    @Test
    public void cancelledSocialSignInHidesTheSpinner() throws Exception {
        initGame();
        for (int button : new int[] {R.id.btn_login_facebook, R.id.btn_login_google}) {
            // Each round makes a fresh login call and opens a fresh start screen, so the second
            // button does not use the first round's activity.
            VS.Companion.doLogin(game);
            AuthContainerActivity start = open(AuthContainerActivity.class);
            View spinner = start.findViewById(R.id.progressBar);
            click(start, button);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            Intent asked = shadowOf(start).getNextStartedActivityForResult().intent;
            // A cancelled result with an empty intent stands for the user backing out of the
            // social dialog.
            shadowOf(start).receiveResult(asked, Activity.RESULT_CANCELED, new Intent());
            idle();
            assertEquals(View.GONE, spinner.getVisibility());
        }
        // Neither cancelled social sign-in reports a result to the game.
        assertTrue(results.isEmpty());
    }

    /** Loads the profile under these settings and returns the results it gave. */
    private List<String> profileUnder(Map<String, Object> settings) throws Exception {
        // Settings are replaced rather than merged, so a key from an earlier call cannot linger.
        server.settings.clear();
        server.settings.putAll(settings);
        VS.Companion.getSettings();
        // Waits until both flags in the preferences match the requested settings, with a missing
        // key counting as false. For Map.of(), both must read "false".
        await(() -> String.valueOf(settings.getOrDefault("checkAgeOnLogin", false)).equals(pref().getString("check_age_login"))
                && String.valueOf(settings.getOrDefault("showPlayerUpdate", false)).equals(pref().getString("show_player_update")));
        results.clear();
        // Removing user_object lets the wait below tell the new profile from the old one.
        pref().remove("user_object");
        VS.Companion.doGetProfile();
        await(() -> !pref().getString("user_object").isEmpty());
        // A copy is returned because results is cleared by the next call.
        return new ArrayList<>(results);
    }

    @Test
    public void loginIsReportedOnlyWhenTheProfileRulesAllow() throws Exception {
        server.addUser("kyc@mail.test", "secret");
        try {
            signIn("kyc@mail.test", "secret");
            // With no settings the profile reports one result; each rule turned on with the needed
            // data missing reports none.
            assertEquals(1, profileUnder(Map.of()).size());
            assertEquals(0, profileUnder(Map.of("showPlayerUpdate", true)).size());
            assertEquals(0, profileUnder(Map.of("checkAgeOnLogin", true, "ageClassification", 18)).size());

            ServiceUtils.createSgameService().updateProfile(Map.of("dob", "01/01/1990")).blockingFirst();
            // A birth date alone is still not enough for the age check to report the login.
            assertEquals(0, profileUnder(Map.of("checkAgeOnLogin", true, "ageClassification", 18)).size());

            ServiceUtils.createSgameService().updateProfile(Map.of("full_name", "Player One")).blockingFirst();
            List<String> complete = profileUnder(Map.of("showPlayerUpdate", true));
            assertEquals(1, complete.size());
            // With the full name added, the player-update rule passes, and the single result
            // carries the user object beginning with _id.
            assertTrue(complete.get(0).startsWith("273 SUCCESS {\"_id\""));
        } finally {
            server.settings.clear();
        }
    }

    /** A token the server refuses before its local expiry is refreshed, and the call goes through with the new one. */
    @Test
    public void tokenRefusedBeforeItsExpiryIsRefreshed() throws Exception {
        server.addUser("renew@mail.test", "secret");
        signIn("renew@mail.test", "secret");
        pref().saveString("access_token", "unknown-access");
        // The expiry is set 3,000,000 ms, fifty minutes, ahead, so only the server's refusal can
        // set off the refresh.
        pref().saveString("expired_login_time", String.valueOf(System.currentTimeMillis() + 3_000_000));
        results.clear();
        pref().remove("user_object");
        VS.Companion.doGetProfile();
        await(() -> !pref().getString("user_object").isEmpty());
        assertNotEquals("unknown-access", pref().getString("access_token"));
        // The renewed token completes the call with no logout result.
        assertFalse(results.contains("276 SUCCESS null"));
    }

    /** A profile request that fails on the network closes its progress dialog. */
    @Test
    public void failedProfileRequestClosesItsDialog() throws Exception {
        initGame();
        pref().saveString("access_token", "some-token");
        // Port 1 on the loopback address is used so the profile request fails on connection;
        // finally restores the server's URL for later tests.
        System.setProperty("vs.server", "http://127.0.0.1:1");
        try {
            VS.Companion.doGetProfile();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            await(() -> !loading.isShowing());
        } finally {
            System.setProperty("vs.server", server.baseUrl());
        }
    }

    /** Opens the start page and signs in with play now or Facebook, leaving the answer unread; returns the spinner. */
    private static View signInOnTheStartPage(int button) {
        AuthContainerActivity start = screen(AuthContainerActivity.class, new Intent());
        start.findViewById(button).performClick();
        // Facebook needs its result answered with a token before the sign-in goes on; play now
        // proceeds from the click alone.
        if (button == R.id.btn_login_facebook) {
            Intent asked = shadowOf(start).getNextStartedActivityForResult().intent;
            shadowOf(start).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));
        }
        return start.findViewById(R.id.progressBar);
    }

    @Test
    public void failedProfileAfterPlayNowOrFacebookIsShown() throws Exception {
        initGame();
        await(() -> VS.Companion.getAdID() != null);
        // The port is kept so the server can be restarted at the same base URL after each stop.
        int port = URI.create(server.baseUrl()).getPort();
        for (int button : new int[] {R.id.btn_play_now, R.id.btn_login_facebook}) {
            // Tokens that expire at once and cannot be refreshed: the profile answers "Unauthorized".
            server.accessSeconds = server.refreshSeconds = -1;
            View spinner = signInOnTheStartPage(button);
            await(() -> spinner.getVisibility() == View.GONE);
            assertEquals("Unauthorized", toastOrNull());

            // The server is gone when the profile is asked for.
            String path = button == R.id.btn_play_now ? "/play-now" : "/sign-in-social";
            // The sign-in requests already logged on this path are counted so the loop below can
            // see the new one arrive.
            long before = server.log().stream().filter(l -> l.endsWith(path)).count();
            View waiting = signInOnTheStartPage(button);
            while (server.log().stream().filter(l -> l.endsWith(path)).count() == before) Thread.sleep(10);
            server.stop();
            try {
                await(() -> waiting.getVisibility() == View.GONE);
                // The failure toast carries the connection error, which names the host.
                assertTrue(toast().contains("127.0.0.1"));
            } finally {
                // Restarting on the same port lets the next round and later tests reach the server
                // again.
                server = StandInServer.start(port);
            }
        }
        assertTrue(results.isEmpty());
    }

    @Test
    public void codeAndEmailScreensShowANetworkFailure() throws Exception {
        initGame();
        int port = URI.create(server.baseUrl()).getPort();
        Activity forgot = screen(ForgotPassActivity.class, new Intent());
        Activity unlock = screen(AuthUnlockAccActivity.class, new Intent());
        Activity change = screen(AuthChangePassActivity.class, new Intent().putExtra("email", "down@mail.test"));
        // All four forms are built and filled with valid input while the server is still up, so
        // each click gets past its field checks.
        Activity verify = screen(AuthVerifyActivity.class, new Intent().putExtra("email", "down@mail.test").putExtra("activity", "register"));
        type(forgot, R.id.edt_email, "down@mail.test");
        type(unlock, R.id.edt_email, "down@mail.test");
        type(change, R.id.edt_password, "new-secret");
        type(change, R.id.edt_re_pass, "new-secret");
        type(change, R.id.edt_verify_code, "123456");
        type(verify, R.id.edt_code, "123456");
        server.stop();
        try {
            int shown = ShadowToast.shownToastCount();
            for (Activity form : List.of(forgot, unlock, change, verify)) click(form, R.id.btn_continue);
            // Each of the four forms must show its own failure toast, so four new toasts are
            // awaited; the last one names the host.
            await(() -> ShadowToast.shownToastCount() >= shown + 4);
            assertTrue(toast().contains("127.0.0.1"));
        } finally {
            server = StandInServer.start(port);
        }
    }
}
