/*
 * Runs the account center's jobs through the SDK's public entry points and its screens under
 * Robolectric, against the local test server that SdkTest starts. Each test signs in by email or
 * with a social token, then opens a screen through VS or the Unity bridge and drives it by typing
 * and clicking. It then checks the UI, the game's result listener, toasts, or a profile fetched
 * afresh from the server. OTP and captcha answers are read back from the server under the key they
 * were issued for, so no test has to know them in advance. The info field links editProfileUpToOtp
 * to the tests that come back to the user info page after the OTP screen.
 */
package vn.garritia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.renlalia.rgsonline.SEASDKManagerJava;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.eventBus.CallbackEventBus;
import vn.garritia.sdk.ui.account.activity.AccountActivity;
import vn.garritia.sdk.ui.account.activity.AccountPasswordVerifyActivity;
import vn.garritia.sdk.ui.account.activity.CustomCaptchaActivity;
import vn.garritia.sdk.ui.account.activity.CustomConfirmActivity;
import vn.garritia.sdk.ui.account.activity.CustomOtpActivity;
import vn.garritia.sdk.ui.account.activity.LanguageActivity;
import vn.garritia.sdk.ui.account.activity.UserProfileActivity;
import vn.garritia.sdk.ui.payment.WebViewActivity;

/** The account center's jobs (C1–C11, C15), each from its start as a game runs it. */
public class AccountJobsTest extends AccountTestBase {
    /**
     * Opens the account center from the game through doShowProfile and hands back the
     * AccountActivity it started.
     */
    private AccountActivity openAccountCenter() throws InterruptedException {
        VS.Companion.doShowProfile(game);
        return next(game, AccountActivity.class);
    }

    /**
     * Fetches the profile straight from the server, blocking, so assertions see what was saved
     * rather than what a screen shows.
     */
    private static UserProfile profile() {
        return ServiceUtils.createSgameService().getUserProfile().blockingFirst().getData();
    }

    @Test
    public void c1_c9_showProfileOpensTheAccountCenterAndCopiesTheId() throws Exception {
        signIn("ann@example.com", "Secret123");
        AccountActivity account = openAccountCenter();
        // The uid the screen shows and copies is the one held in preferences under custom_user_id.
        String id = pref.getString("custom_user_id");
        // The profile fills in from a background call, so the test waits until the uid text
        // matches before reading other fields.
        awaitUi(() -> id.equals(text(account, R.id.tv_uid)));
        assertEquals("ann@example.com", text(account, R.id.tv_email));
        assertEquals("--", text(account, R.id.tv_region));
        assertTrue(account.findViewById(R.id.btn_sign_out).isShown());

        // The copy icon puts the uid in the first item of the clipboard's primary clip, then
        // confirms with a toast.
        click(account, R.id.iv_copy);
        ClipboardManager clipboard = (ClipboardManager) account.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        awaitToast(str(R.string.v2_copy));
    }

    /**
     * The user info page opened by the last editProfileUpToOtp call; tests use it after the OTP
     * screen closes to check the reloaded profile.
     */
    private UserProfileActivity info;

    /** C2 up to the phone OTP screen: the user info page, edit, then the form. */
    private CustomOtpActivity editProfileUpToOtp(String name, String phone) throws Exception {
        AccountActivity account = openAccountCenter();
        click(account, R.id.txt_user_info);
        info = next(account, UserProfileActivity.class);
        // Edit is pressed only once the page has written is_edit as "true" to preferences.
        awaitUi(() -> "true".equals(pref.getString("is_edit", "")));
        click(info, R.id.btn_edit);
        return saveProfileUpToOtp(info, name, phone);
    }

    @Test
    public void c2_editsThePersonalInfoWithThePhoneOtp() throws Exception {
        signIn("bob@example.com", "Secret123");
        CustomOtpActivity otp = editProfileUpToOtp("Bob Stone", "0912345678");
        // The OTP screen names the phone number the code was sent to.
        assertEquals("0912345678", text(otp, R.id.verify_type));
        // Continue with an empty code shows the required-code error inline and keeps the screen
        // open.
        click(otp, R.id.btn_continue);
        assertEquals(View.VISIBLE, otp.findViewById(R.id.err_text).getVisibility());
        assertEquals(str(R.string.err_verify_code_require), text(otp, R.id.err_text));
        // The right code is read back from the server under the phone number it went to.
        type(otp, R.id.edt_otp, server.code("0912345678"));
        click(otp, R.id.btn_continue);
        // The OTP screen finishes on success; returnFrom then brings the test back to the info
        // page.
        awaitUi(otp::isFinishing);
        returnFrom(otp);
        awaitToast(str(R.string.msg_update_success));
        awaitUi(() -> !info.findViewById(R.id.edt_phone).isEnabled()); // the reloaded profile locks the verified phone
        UserProfile p = profile();
        assertEquals("Bob Stone", p.getFullName());
        assertEquals("12/05/1990", p.getDob());
        assertTrue(p.getIsPhoneVerified());
    }

    @Test
    public void c7_solvesTheCaptchaBeforeThePhoneOtpIsResent() throws Exception {
        signIn("cid@example.com", "Secret123");
        CustomOtpActivity otp = editProfileUpToOtp("Cid Stone", "0987654321");
        // The first code is kept so the test can prove the resend issues a different one.
        String first = server.code("0987654321");
        // Advancing the main looper's clock by 61 seconds lets the resend wait run out, so the
        // resend link acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(otp, R.id.txt_resend_code);
        // A resend first asks for a captcha on its own screen.
        CustomCaptchaActivity captcha = next(otp, CustomCaptchaActivity.class);
        // The captcha can be answered only after the server has issued it under the key "captcha".
        awaitUi(() -> server.code("captcha") != null);
        click(captcha, R.id.btn_continue);
        assertEquals(View.VISIBLE, captcha.findViewById(R.id.err_captcha_text).getVisibility());
        // A wrong answer ends in the captcha error toast and the captcha screen stays open.
        type(captcha, R.id.edt_captcha, "wrong");
        click(captcha, R.id.btn_continue);
        awaitToast(str(R.string.err_verify_captcha));
        type(captcha, R.id.edt_captcha, server.code("captcha"));
        click(captcha, R.id.btn_continue);
        // After a right answer the captcha screen finishes and a fresh code is sent to the same
        // phone.
        awaitUi(captcha::isFinishing);
        returnFrom(captcha);
        String second = server.code("0987654321");
        assertTrue(second != null && !second.equals(first));
        // The resend restarts the countdown, so the timer shows again.
        assertEquals(View.VISIBLE, otp.findViewById(R.id.timer).getVisibility());
    }

    @Test
    public void c3_bindsAnEmailAndPasswordWithTheEmailOtp() throws Exception {
        // The account begins from a Google sign-in, so the email and password are bound here
        // afterwards.
        signInSocial("GOOGLE", "google-cat");
        AccountActivity account = openAccountCenter();
        // The upgrade entry is found by its label text, not by a view id.
        clickText(account.findViewById(android.R.id.content), str(R.string.lbl_container_acc_update));
        // The bind form counts as ready once its show-password toggle is on screen.
        awaitUi(() -> account.findViewById(R.id.show_password) != null && account.findViewById(R.id.show_password).isShown());
        type(account, R.id.edt_email_re, "cat@example.com");
        type(account, R.id.edt_password_re, "Meow12345");
        click(account, R.id.btn_save_acc);
        // Saving sends an OTP to the new email; the test waits until the server holds it before
        // taking the OTP screen.
        awaitUi(() -> server.code("cat@example.com") != null);
        CustomOtpActivity otp = next(account, CustomOtpActivity.class);
        type(otp, R.id.edt_otp, server.code("cat@example.com"));
        click(otp, R.id.btn_continue);
        awaitUi(otp::isFinishing);
        returnFrom(otp);
        // Back on the account screen, the bound email shows once the OTP screen has closed.
        awaitUi(() -> account.findViewById(R.id.et_email).isShown());
        assertEquals("cat@example.com", text(account, R.id.et_email));
        UserProfile p = profile();
        assertEquals("cat@example.com", p.getEmail());
        // The server now has the email verified and the password no longer flagged as the default.
        assertTrue(p.getIsEmailVerified() && !p.getIsDefaultPw());
    }

    @Test
    public void c4_linksAndUnlinksOnTheLinkingScreen() throws Exception {
        signInSocial("GOOGLE", "google-dan");
        // doOpenBindingAccount takes no activity, yet the linking screen is started from the
        // game's activity.
        VS.Companion.doOpenBindingAccount();
        AccountActivity account = next(game, AccountActivity.class);
        // Google is linked from the sign-in, so its button offers unbind while Facebook offers
        // bind.
        assertEquals(str(R.string.v2_btn_unbind), text(account, R.id.txt_google_linking));
        assertEquals(str(R.string.v2_btn_bind), text(account, R.id.txt_facebook_linking));

        click(account, R.id.btn_facebook_linking);
        // answer hands the Facebook login result, carrying its token, back to the account screen
        // that asked for it.
        answer(account, LoginManager.ACTION_LOGIN, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "facebook-dan"));
        // In these tests a link reports "279 SUCCESS" to the game's listener and an unlink reports
        // "280 SUCCESS".
        awaitResult("279 SUCCESS");
        awaitToast(str(R.string.msg_link_account_scc));
        awaitUi(() -> str(R.string.v2_btn_unbind).equals(text(account, R.id.txt_facebook_linking)));

        click(account, R.id.btn_google_linking);
        // Unlinking asks for confirmation on its own screen before anything is sent.
        CustomConfirmActivity confirm = next(account, CustomConfirmActivity.class);
        click(confirm, R.id.btn_ok);
        awaitResult("280 SUCCESS");
        awaitToast(str(R.string.msg_unlink_account_scc));
        awaitUi(() -> str(R.string.v2_btn_bind).equals(text(account, R.id.txt_google_linking)));
    }

    @Test
    public void c5_changesThePassword() throws Exception {
        signIn("eve@example.com", "Secret123");
        AccountActivity account = openAccountCenter();
        // The change-password form is reached by its label text.
        clickText(account.findViewById(android.R.id.content), str(R.string.lbl_change_pass));
        type(account, R.id.edt_old_pass, "Secret123");
        type(account, R.id.edt_new_pass, "Better456");
        type(account, R.id.edt_re_pass, "Better456");
        click(account, R.id.btn_change_pass);
        awaitUi(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue) != null); // the success dialog, not the loading
        // Continue on the success dialog leaves the user on the account center, still signed in.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        idle();
        assertTrue(account.findViewById(R.id.btn_sign_out).isShown());
        // A direct login through the service with the new password must come back with method
        // LOGIN.
        assertEquals("LOGIN", ServiceUtils.createSgameService().login(java.util.Map.of("email", "eve@example.com", "password", "Better456"))
                .blockingFirst().getData().getMethod());
    }

    @Test
    public void c6_requestsAccountClosure() throws Exception {
        signIn("fay@example.com", "Secret123");
        AccountActivity account = openAccountCenter();
        // The closure address is set before the click to a path on the test server, so the web
        // page's url can be checked exactly.
        pref.saveString("url_request_close_account", server.baseUrl() + "/close");
        clickText(account.findViewById(android.R.id.content), str(R.string.lbl_container_account_lock));
        idle();
        // Tapping the content view of the terms dialog opens the closure page.
        View terms = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertTrue(terms.isShown());
        terms.performClick();
        idle();
        Intent web = shadowOf(account).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // WebViewActivity receives that address in its "url" extra.
        assertEquals(server.baseUrl() + "/close", web.getStringExtra("url"));
    }

    @Test
    public void c8_checksTheOwnPasswordBeforeLinking() throws Exception {
        // An email account must confirm its own password before it can link Google.
        signIn("gus@example.com", "Secret123");
        VS.Companion.doOpenBindingAccount();
        AccountActivity account = next(game, AccountActivity.class);
        click(account, R.id.btn_google_linking);
        AccountPasswordVerifyActivity check = next(account, AccountPasswordVerifyActivity.class);
        type(check, R.id.edt_password, "Secret123");
        click(check, R.id.btn_ok);
        // Once the password check finishes, the Google sign-in request is answered with a token.
        awaitUi(check::isFinishing);
        idle();
        answer(account, GoogleSignIn.ACTION_SIGN_IN, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-gus"));
        awaitResult("279 SUCCESS");
        awaitUi(() -> str(R.string.v2_btn_unbind).equals(text(account, R.id.txt_google_linking)));
    }

    @Test
    public void c10_c11_bindAndUnbindThroughTheApi() throws Exception {
        signInSocial("GOOGLE", "google-hal");
        // observeForever delivers the current value at once, so the list is cleared after
        // observing to keep only this test's events.
        List<String> events = new ArrayList<>();
        Observer<String> record = events::add;
        CallbackEventBus.getEvents().observeForever(record);
        events.clear();
        // doBindingAccountFB starts the Facebook login from the game's activity.
        VS.Companion.doBindingAccountFB();
        Intent login = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        // The Facebook result comes back through VS.onActivityResult, the way a game forwards its
        // own activity results.
        VS.Companion.onActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "facebook-hal"));
        awaitResult("279 SUCCESS");
        // Every social entry in the fresh profile, Google and the new Facebook link, is connected.
        assertTrue(profile().getSocialInfo().stream().allMatch(s -> s.connected));

        VS.Companion.doUnBindingAccountGG();
        CustomConfirmActivity confirm = next(game, CustomConfirmActivity.class);
        click(confirm, R.id.btn_ok);
        awaitResult("280 SUCCESS");
        awaitToast(str(R.string.msg_unlink_account_scc));
        assertTrue(profile().getSocialInfo().stream().noneMatch(s -> s.type.equals("GOOGLE") && s.connected));
        // Idles so the last event reaches the observer before it is removed.
        idle();
        CallbackEventBus.getEvents().removeObserver(record);
        // Both the link and the unlink reach the event bus, and no link failure does.
        assertTrue(events.contains("LinkAccountSuccessMain") && events.contains("UnlinkAccountSuccessMain"));
        assertFalse(events.contains("LinkAccFailMain"));
    }

    /** C10, C11 from Unity: each binding call starts its own flow. */
    @Test
    public void c10_c11_unityBindingCallsStartTheirFlows() throws Exception {
        signInSocial("FACEBOOK", "facebook-ivy");
        // The Unity bridge is created directly here, not taken from getInstance.
        SEASDKManagerJava unity = new SEASDKManagerJava();
        // Each bridge call starts the game's next activity: Facebook login, then Google sign-in,
        // then the unlink confirmation.
        unity.OnBindngFacebook();
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(game).getNextStartedActivity().getAction());
        unity.OnBindngGoogle();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(game).getNextStartedActivity().getAction());
        unity.OnUnBindngGoogle();
        next(game, CustomConfirmActivity.class);
    }

    /** After a saved profile, Edit opens the birthday picker again, and a save keeps the loading up until the server answers. */
    @Test
    public void c2_editsAgainAfterASaveWithTheLoadingUpUntilTheAnswer() throws Exception {
        signIn("liv@example.com", "Secret123");
        CustomOtpActivity otp = editProfileUpToOtp("Liv Stone", "0911222333");
        type(otp, R.id.edt_otp, server.code("0911222333"));
        click(otp, R.id.btn_continue);
        awaitUi(otp::isFinishing);
        returnFrom(otp);
        awaitUi(() -> !info.findViewById(R.id.edt_phone).isEnabled());
        // After a saved profile, Edit must again make the birthday field open the date picker.
        click(info, R.id.btn_edit);
        click(info, R.id.edt_birthday);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        type(info, R.id.edt_fullName, "Liv Park");
        // Clicked without idling, so the loading dialog is caught while the save is still in
        // flight.
        info.findViewById(R.id.btn_save).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading stays up until the server answers, and only then does the new name reach the
        // profile.
        awaitUi(() -> !loading.isShowing());
        assertEquals("Liv Park", profile().getFullName());
    }

    /** C15: picking another language restarts the host at its launcher activity, whatever its name. */
    @Test
    public void c15_languageRestartsTheHostAtItsLauncher() throws Exception {
        initGame();
        // Registers the plain Activity with a MAIN/LAUNCHER filter, so the restart target has to
        // be found through the package manager and not a fixed class name.
        ComponentName launcher = new ComponentName(game.getPackageName(), Activity.class.getName());
        ShadowPackageManager packages = shadowOf(game.getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
        game.startActivity(new Intent(game, LanguageActivity.class));
        LanguageActivity language = next(game, LanguageActivity.class);
        // Choosing Vietnamese triggers the restart of the host.
        click(language, R.id.radio_vietnamese);
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(launcher, restart.getComponent());
    }

    /** C7: on a dense screen the captcha is drawn at the size of its box in pixels. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void c7_drawsTheCaptchaAtTheScreensDensity() throws Exception {
        initGame();
        game.startActivity(new Intent(game, CustomCaptchaActivity.class));
        CustomCaptchaActivity captcha = next(game, CustomCaptchaActivity.class);
        ImageView image = captcha.findViewById(R.id.img_captcha);
        // The captcha image is loaded in the background, so the test waits until a bitmap is set.
        awaitUi(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // xhdpi has a density of 2, so a box of 100 dp is 200 px, and the bitmap must be 200 px
        // wide, not 100.
        assertEquals(image.getLayoutParams().width, bitmap.getWidth());
        assertEquals(image.getLayoutParams().height, bitmap.getHeight());
    }

    /** The confirm and OTP screens opened without their optional extras take OK and resend without a crash. */
    @Test
    public void screensWithoutTheirOptionalExtrasTakeTheirButtons() throws Exception {
        initGame();
        // The confirm screen gets only its msg extra and the OTP screen only its field extra.
        game.startActivity(new Intent(game, CustomConfirmActivity.class).putExtra("msg", "Continue?"));
        CustomConfirmActivity confirm = next(game, CustomConfirmActivity.class);
        click(confirm, R.id.btn_ok);
        game.startActivity(new Intent(game, CustomOtpActivity.class).putExtra("field", "amy@example.com"));
        CustomOtpActivity otp = next(game, CustomOtpActivity.class);
        // The 61-second idle lets the OTP resend wait run out before the link is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(otp, R.id.txt_resend_code);
        // Neither click finishes its screen; the test passes as long as both clicks complete
        // without an exception.
        assertTrue(!confirm.isFinishing() && !otp.isFinishing());
    }
}
