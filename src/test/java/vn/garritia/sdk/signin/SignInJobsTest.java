/*
 * Drives each sign-in job end to end under Robolectric. A test seeds the server with users, locks
 * or settings, then makes the login call or a Unity bridge call, and walks the screens by typing
 * and clicking. It then checks the result strings gathered in results, the stored preferences, the
 * last toast and the server's request log. The private helpers pull the user JSON out of the login
 * result, open the start screen after a login call, and finish the verify screen's code and
 * success dialog. Tests that change server settings clear them in finally, so later tests see the
 * defaults.
 */
package vn.garritia.sdk.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlalia.rgsonline.SEASDKManagerJava;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.account.RegisterRequest;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.ui.account.activity.AccountActivity;
import vn.garritia.sdk.ui.account.activity.AccountCheckAgeActivity;
import vn.garritia.sdk.ui.account.activity.CustomConfirmActivity;
import vn.garritia.sdk.ui.auth.activity.AuthChangePassActivity;
import vn.garritia.sdk.ui.auth.activity.AuthContainerActivity;
import vn.garritia.sdk.ui.auth.activity.AuthUnlockAccActivity;
import vn.garritia.sdk.ui.auth.activity.AuthVerifyActivity;
import vn.garritia.sdk.ui.auth.activity.AuthVerifySuccessActivity;
import vn.garritia.sdk.ui.auth.activity.ForgotPassActivity;
import vn.garritia.sdk.ui.auth.activity.LoginActivity;

/** Jobs B1–B14: each sign-in job from the game's call through the screens to the result. */
public class SignInJobsTest extends SignInTest {

    /**
     * Takes the first result that starts with "273 SUCCESS " and parses the remainder as a JSON
     * object. For example, "273 SUCCESS {\"_id\":...}" yields an object holding _id. If no such
     * result arrived, orElseThrow fails the test with NoSuchElementException; a payload that is
     * not an object fails in getAsJsonObject.
     */
    private JsonObject login273() {
        String r = results.stream().filter(s -> s.startsWith("273 SUCCESS ")).findFirst().orElseThrow();
        return JsonParser.parseString(r.substring("273 SUCCESS ".length())).getAsJsonObject();
    }

    /**
     * Makes the login call and runs queued work before open looks for the start screen, so the
     * screen the call launches has been started by then.
     */
    private AuthContainerActivity startPage() throws Exception {
        initGame();
        VS.Companion.doLogin(game);
        idle();
        return open(AuthContainerActivity.class);
    }

    /** Clicks the button of the success dialog the verify screen shows. */
    private static void continueDialog() {
        // getLatestDialog returns the most recently created dialog, so this must run while the
        // success dialog is still the newest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_continue).performClick();
        // Lets the click's consequences run before the caller checks the next screen.
        idle();
    }

    private static void enterCode(Activity verify, String code) {
        type(verify, R.id.edt_code, code);
        // Searching inside view_resend makes the click hit the continue button in that container,
        // not the first btn_continue the activity finds. The click is direct with no idle, so
        // callers await what follows.
        verify.findViewById(R.id.view_resend).findViewById(R.id.btn_continue).performClick();
    }

    @Test
    public void b1StoredTokenLogsInWithoutTheSignInPage() throws Exception {
        server.addUser("b1@mail.test", "secret1");
        signIn("b1@mail.test", "secret1");
        // The first result is the user line from the first sign-in; the second login call must
        // report the identical line.
        String user = results.get(0);
        results.clear();
        // Only requests logged after this size are checked, so the earlier sign-in's /login does
        // not count against the stored-token path.
        int before = server.log().size();

        VS.Companion.doLogin(game);
        await(() -> results.contains(user));
        // No activity may have been started: the stored token alone completes the login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(server.log().subList(before, server.log().size()).stream().noneMatch(l -> l.endsWith("/login")));
    }

    @Test
    public void b2PlayNowLogsInAGuest() throws Exception {
        AuthContainerActivity start = startPage();
        // The play-now click is made only once getAdID is non-null; the b11 play-now test waits
        // the same way.
        await(() -> VS.Companion.getAdID() != null);
        click(start, R.id.btn_play_now);
        await(() -> !results.isEmpty());

        assertEquals(pref().getString("username"), login273().get("username").getAsString());
        assertFalse(pref().getString("access_token").isEmpty());
        assertEquals(text(R.string.msg_login_success), toast());
        assertTrue(start.isFinishing());
        assertTrue(server.log().stream().anyMatch(l -> l.endsWith("/play-now")));
    }

    @Test
    public void b3FacebookSignIn() throws Exception {
        AuthContainerActivity start = startPage();
        click(start, R.id.btn_login_facebook);
        // The button launches an intent for a result; capturing it lets receiveResult answer that
        // same request as if the Facebook login had returned a token.
        Intent asked = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, asked.getAction());

        // The returned extra carries the access token that the sign-in then exchanges at
        // /sign-in-social.
        shadowOf(start).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-b3"));
        await(() -> !results.isEmpty());
        assertEquals(pref().getString("custom_user_id"), login273().get("_id").getAsString());
        assertTrue(server.log().stream().anyMatch(l -> l.endsWith("/sign-in-social")));
    }

    @Test
    public void b4GoogleSignIn() throws Exception {
        AuthContainerActivity start = startPage();
        click(start, R.id.btn_login_google);
        Intent asked = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, asked.getAction());

        shadowOf(start).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-token-b4").putExtra(GoogleSignIn.EXTRA_EMAIL, "b4@gmail.test"));
        await(() -> !results.isEmpty());
        assertEquals(pref().getString("custom_user_id"), login273().get("_id").getAsString());
        // After the Google sign-in completes, no last signed-in account is left on the game
        // activity.
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
    }

    @Test
    public void b5AndB10EmailLoginLoadsTheProfileAndReports273() throws Exception {
        server.addUser("b5@mail.test", "secret5");
        signIn("b5@mail.test", "secret5");

        JsonObject user = login273();
        assertEquals("b5@mail.test", user.get("username").getAsString());
        assertEquals("ACTIVE", user.get("valid_status").getAsString());
        assertEquals(user.get("_id").getAsString(), pref().getString("custom_user_id"));
        assertTrue(pref().getString("user_object").contains("b5@mail.test"));
        assertFalse(pref().getString("refresh_token").isEmpty());
        // Expiry values are stored as strings and must equal the lifetimes the server granted,
        // accessSeconds and refreshSeconds.
        assertEquals(String.valueOf(server.accessSeconds), pref().getString("expires_in"));
        assertEquals(String.valueOf(server.refreshSeconds), pref().getString("refresh_expires_in"));
    }

    @Test
    public void b6AndB7RegisterThenVerifyTheEmail() throws Exception {
        LoginActivity login = loginScreen();
        // Page 1 of the pager holds the register form; switching without animation and idling lets
        // its fields exist before typing.
        login.mViewPager.setCurrentItem(1, false);
        idle();
        type(login, R.id.edt_email_re, "b6@mail.test");
        type(login, R.id.edt_password_re, "secret6");
        login.findViewById(R.id.btn_register).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is checked immediately after the click, before any idle lets the
        // answer arrive.
        assertTrue(loading.isShowing()); // until the server answers

        AuthVerifyActivity verify = open(AuthVerifyActivity.class);
        // The verify screen opens before the register answer is handled, so the test waits for the
        // loading dialog to close before typing the code.
        await(() -> !loading.isShowing());
        enterCode(verify, server.code("b6@mail.test"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        continueDialog();
        // The success dialog's continue leads back to the login screen, where the verified account
        // can now sign in.
        open(LoginActivity.class);

        signIn("b6@mail.test", "secret6");
        assertEquals("b6@mail.test", login273().get("username").getAsString());
    }

    @Test
    public void b7UnverifiedLoginVerifiesTheCodeAndLogsIn() throws Exception {
        initGame();
        RegisterRequest request = new RegisterRequest();
        request.email = "b7@mail.test";
        request.password = "secret7";
        // Registering through the service, with no verify step, leaves an account that exists but
        // whose email is unverified.
        ServiceUtils.createSgameService().register(request).blockingFirst();

        LoginActivity login = loginScreen();
        type(login, R.id.edt_email, "b7@mail.test");
        type(login, R.id.edt_password, "secret7");
        click(login, R.id.btn_login_email);
        AuthVerifyActivity verify = open(AuthVerifyActivity.class);
        // A login with that account is sent to the verify screen with the server's "Email not
        // verified" message, and a correct code then completes the login.
        assertEquals("Email not verified", toast());

        enterCode(verify, server.code("b7@mail.test"));
        await(() -> !results.isEmpty());
        assertEquals("b7@mail.test", login273().get("username").getAsString());
        assertEquals(text(R.string.msg_login_success), toast());
    }

    @Test
    public void b8LockedAccountIsUnlockedWithTheMailedCode() throws Exception {
        server.addUser("b8@mail.test", "secret8");
        server.lock("b8@mail.test");
        LoginActivity login = loginScreen();
        type(login, R.id.edt_email, "b8@mail.test");
        type(login, R.id.edt_password, "secret8");
        click(login, R.id.btn_login_email);

        AuthUnlockAccActivity unlock = open(AuthUnlockAccActivity.class);
        // The unlock screen shows the server's lock message in unlock_acc_content.
        assertEquals("Account locked", text(unlock, R.id.unlock_acc_content));
        type(unlock, R.id.edt_email, "b8@mail.test");
        click(unlock, R.id.btn_continue);
        AuthVerifyActivity verify = open(AuthVerifyActivity.class);
        enterCode(verify, server.code("b8@mail.test"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        continueDialog();
        open(LoginActivity.class);

        signIn("b8@mail.test", "secret8");
    }

    @Test
    public void b9ForgottenPasswordIsReset() throws Exception {
        server.addUser("b9@mail.test", "old-secret");
        LoginActivity login = loginScreen();
        click(login, R.id.btn_forgot_pass);
        ForgotPassActivity forgot = open(ForgotPassActivity.class);
        type(forgot, R.id.edt_email, "b9@mail.test");
        click(forgot, R.id.btn_continue);

        AuthChangePassActivity change = open(AuthChangePassActivity.class);
        type(change, R.id.edt_password, "new-secret");
        type(change, R.id.edt_re_pass, "new-secret");
        type(change, R.id.edt_verify_code, server.code("b9@mail.test"));
        click(change, R.id.btn_continue);
        AuthVerifySuccessActivity done = open(AuthVerifySuccessActivity.class);
        assertEquals(text(R.string.msg_change_pass_scc), text(done, R.id.txt_content));
        click(done, R.id.btn_back_login);
        open(LoginActivity.class);
        // The success screen's back button returns to login, and the toast confirms the password
        // reset; only the new password is used afterwards.
        assertEquals(text(R.string.msg_retrivered_pass_success), toast());

        signIn("b9@mail.test", "new-secret");
    }

    @Test
    public void b11MissingPersonalInfoAsksForItAndCancelLogsOut() throws Exception {
        server.settings.put("showPlayerUpdate", true);
        try {
            AuthContainerActivity start = startPage();
            // Play now is clicked only after the setting has reached the preferences as "true" and
            // the ad ID is known, so the check is active for this login.
            await(() -> "true".equals(pref().getString("show_player_update")) && VS.Companion.getAdID() != null);
            click(start, R.id.btn_play_now);
            CustomConfirmActivity ask = open(CustomConfirmActivity.class);
            assertEquals(text(R.string.msg_request_update_player), text(ask, R.id.dialog_content));
            assertEquals("false", pref().getString("is_updated_kyc"));
            // The personal-info prompt is shown before any result, so the game has no login yet.
            assertTrue(results.isEmpty());

            click(ask, R.id.btn_cancel);
            // Cancelling ends in the 276 result and an emptied access token.
            await(() -> results.contains("276 SUCCESS null"));
            assertEquals("", pref().getString("access_token"));
        } finally {
            server.settings.clear();
        }
    }

    @Test
    public void b11UnderagePlayerMeetsTheAgeGateAndIsSentToTheProfile() throws Exception {
        server.addUser("b11@mail.test", "secret11");
        signIn("b11@mail.test", "secret11");
        // The age settings are added after signing in, and getSettings loads them; check_age_login
        // turning "true" shows they arrived.
        server.settings.putAll(Map.of("checkAgeOnLogin", true, "ageClassification", 18, "appName", "Game"));
        try {
            VS.Companion.getSettings();
            await(() -> "true".equals(pref().getString("check_age_login")));
            // The profile gets a birth date that puts the player under the 18 set by
            // ageClassification, so the next profile load opens the age gate.
            ServiceUtils.createSgameService().updateProfile(Map.of("full_name", "Player One", "dob", "01/01/2020")).blockingFirst();
            VS.Companion.doGetProfile();
            AccountCheckAgeActivity gate = open(AccountCheckAgeActivity.class);
            // The gate text is msg_age_game filled with appName and ageClassification.
            assertEquals(text(R.string.msg_age_game, "Game", "18"), text(gate, R.id.dialog_content));

            click(gate, R.id.btn_ok);
            Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AccountActivity.class.getName(), edit.getComponent().getClassName());
            // OK sends the player to AccountActivity on the user profile page in update-info mode,
            // with "game" as the calling activity.
            assertEquals("userProfile", edit.getStringExtra("navigateTo"));
            assertEquals("game", edit.getStringExtra("activity"));
            assertTrue(edit.getBooleanExtra("isUpdateInfo", false));
        } finally {
            server.settings.clear();
        }
    }

    @Test
    public void b12B13AndUnityReadTokensAndLogOut() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // messages is static, so it is cleared to drop earlier tests' Unity messages before the
        // contains checks below.
        UnityPlayer.messages.clear();
        SEASDKManagerJava unity = SEASDKManagerJava.getInstance();
        // The callback object name prefixes every Unity message, as in "SDK.CallbackOnLogin: ".
        unity.registerUnityCallbackObject("SDK");
        unity.OnInit("en", true, true);
        server.addUser("b12@mail.test", "secret12");
        unity.OnLogin();
        AuthContainerActivity start = open(AuthContainerActivity.class);
        click(start, R.id.btn_login_email);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edt_email, "b12@mail.test");
        type(login, R.id.edt_password, "secret12");
        click(login, R.id.btn_login_email);
        // The login callback to Unity carries the user, so the test waits for one that contains
        // the email.
        await(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("SDK.CallbackOnLogin: ") && m.contains("b12@mail.test")));

        String token = pref().getString("access_token");
        assertFalse(token.isEmpty());
        assertEquals(token, VS.Companion.doGetAccessToken());
        assertEquals(pref().getString("refresh_token"), VS.Companion.doGetRefreshToken());
        // The access token is the same whether read from preferences, from the login call's
        // getters or from the Unity bridge.
        assertEquals(token, unity.GetAccessToken());
        unity.OnGetAccessToken();
        assertTrue(UnityPlayer.messages.contains("SDK.CallbackOnGetAccessToken: " + token));

        unity.OnLogout();
        // Logout calls /log-out, clears the access token and answers Unity with a null payload.
        await(() -> UnityPlayer.messages.contains("SDK.CallbackOnLogout: null"));
        assertEquals("", VS.Companion.doGetAccessToken());
        assertTrue(server.log().stream().anyMatch(l -> l.endsWith("/log-out")));
    }

    @Test
    public void b14ExpiredTokenIsRefreshedAndLockedAccountIsLoggedOut() throws Exception {
        server.addUser("b14@mail.test", "secret14");
        signIn("b14@mail.test", "secret14");
        // The token has expired: the server no longer knows it (it answers 401) and the expiry time
        // the SDK keeps has passed.
        String first = "expired-" + pref().getString("access_token");
        // The prefix makes the stored token one the server does not know.
        pref().saveString("access_token", first);
        // An expiry time of "0" has already passed, so the expiry the SDK keeps is also over.
        pref().saveString("expired_login_time", "0");
        results.clear();
        VS.Companion.doGetProfile();
        await(() -> !results.isEmpty());
        // The refresh is invisible to the game: the profile call still reports a 273 result, with
        // a new access token and a /v1/auth/refresh-token request in the log.
        assertTrue(results.get(0).startsWith("273 SUCCESS "));
        assertNotEquals(first, pref().getString("access_token"));
        assertTrue(server.log().stream().anyMatch(l -> l.endsWith("/v1/auth/refresh-token")));

        // Once the account is locked, the next profile load ends in the 276 result, the
        // locked-account toast and an emptied token.
        server.lock("b14@mail.test");
        results.clear();
        VS.Companion.doGetProfile();
        await(() -> results.contains("276 SUCCESS null"));
        assertEquals(text(R.string.msg_err_locked_account), toast());
        assertEquals("", pref().getString("access_token"));
    }
}
