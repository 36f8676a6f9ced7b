/*
 * Drives the account center screens and checks what each form shows on bad input and when the
 * server refuses a request. Each test signs a user in, opens the account center from the game
 * activity, and then types and clicks on the screens that next() builds. Outcomes are read from
 * error labels, toasts, dialogs, stored preferences and listener results. Two tests change shared
 * state: the server's settings and an event bus observer. Both undo it in finally blocks so later
 * tests do not see the change.
 */
package vn.garritia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.account.EventBusEnum;
import vn.garritia.sdk.data.model.account.SocialRequest;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.eventBus.CallbackEventBus;
import vn.garritia.sdk.ui.account.activity.AccountActivity;
import vn.garritia.sdk.ui.account.activity.CustomConfirmActivity;
import vn.garritia.sdk.ui.account.activity.CustomOtpActivity;
import vn.garritia.sdk.ui.account.activity.UserProfileActivity;
import vn.garritia.sdk.ui.account.presenter.AccountLinkingPresenter;
import vn.garritia.sdk.ui.auth.utils.CallbackAuthManager;

/** The rules the account jobs rest on: each form's checks and the server's refusals as the screens show them. */
public class AccountRulesTest extends AccountTestBase {
    /**
     * Asks the SDK to show the profile from the game activity and builds the AccountActivity it
     * starts; next() fails if any other screen was started instead.
     */
    private AccountActivity openAccountCenter() throws InterruptedException {
        VS.Companion.doShowProfile(game);
        return next(game, AccountActivity.class);
    }

    @Test
    public void changePasswordChecksAndWrongOldPassword() throws Exception {
        signIn("ida@example.com", "Secret123");
        AccountActivity account = openAccountCenter();
        // The change-password tab is built in code, so it is found by its label text rather than
        // by an id.
        clickText(account.findViewById(android.R.id.content), str(R.string.lbl_change_pass));
        // Saving with all three fields empty must set each field's own required error.
        click(account, R.id.btn_change_pass);
        assertEquals(str(R.string.err_old_pass_require), text(account, R.id.old_pass_err));
        assertEquals(str(R.string.err_new_pass_require), text(account, R.id.new_pass_err));
        assertEquals(str(R.string.err_re_pass_require), text(account, R.id.re_pass_err));

        // The old and new passwords are equal and the retype differs, so one save must show the
        // new-password error and the retype error at once.
        type(account, R.id.edt_old_pass, "Secret123");
        type(account, R.id.edt_new_pass, "Secret123");
        type(account, R.id.edt_re_pass, "Other456");
        click(account, R.id.btn_change_pass);
        assertEquals(str(R.string.err_new_pass_match), text(account, R.id.new_pass_err));
        assertEquals(str(R.string.err_re_pass_not_match), text(account, R.id.re_pass_err));

        // With the form now valid, the wrong old password is refused by the server, and the
        // refusal shows as a toast rather than a field error.
        type(account, R.id.edt_old_pass, "Wrong1234");
        type(account, R.id.edt_new_pass, "Other456");
        click(account, R.id.btn_change_pass);
        awaitToast("Wrong password");
    }

    @Test
    public void profileChecksAndBackFromTheUserInfoScreen() throws Exception {
        signIn("jon@example.com", "Secret123");
        AccountActivity account = openAccountCenter();
        click(account, R.id.txt_user_info);
        UserProfileActivity info = next(account, UserProfileActivity.class);
        // Waits until the screen stores is_edit as true before pressing edit, so the form is
        // editable when typed into.
        awaitUi(() -> "true".equals(pref.getString("is_edit", "")));
        click(info, R.id.btn_edit);
        // Five digits fail the phone pattern while name and birthday stay empty, so one save shows
        // three different errors.
        type(info, R.id.edt_phone, "12345");
        click(info, R.id.btn_save);
        assertEquals(str(R.string.err_full_name_require), text(info, R.id.fullName_err));
        assertEquals(str(R.string.err_birthday_require), text(info, R.id.birthday_err));
        assertEquals(str(R.string.err_phone_regex), text(info, R.id.phone_err));
        // An empty phone replaces the pattern error with the required error on the same label.
        type(info, R.id.edt_phone, "");
        click(info, R.id.btn_save);
        assertEquals(str(R.string.err_phone_require), text(info, R.id.phone_err));

        click(info, R.id.btn_back);
        assertTrue(info.isFinishing());
    }

    /** B11's forced update hosts the profile in the account screen: there the phone code ends the update (273). */
    @Test
    public void forcedUpdateEndsWithThePhoneCode() throws Exception {
        // The server's settings outlive this test, so the forced-update flag is cleared in the
        // finally block.
        server.settings.put("showPlayerUpdate", true);
        try {
            signIn("kay@example.com", "Secret123");
            awaitUi(() -> "true".equals(pref.getString("show_player_update", "")));
            shadowOf(game).clearNextStartedActivities(); // the sign-in's own prompt, if the settings came first
            // A second profile load now meets the forced-update flag and starts the confirm
            // screen; its OK opens the account screen that hosts the profile form.
            VS.Companion.doGetProfile();
            CustomConfirmActivity ask = next(game, CustomConfirmActivity.class);
            click(ask, R.id.btn_ok);
            AccountActivity account = next(ask, AccountActivity.class);
            // The phone field exists only once the profile form has been inflated into the account
            // screen.
            awaitUi(() -> account.findViewById(R.id.edt_phone) != null);
            CustomOtpActivity otp = saveProfileUpToOtp(account, "Kay Stone", "0912345678");
            // Enters the code that the server issued for this phone number.
            type(otp, R.id.edt_otp, server.code("0912345678"));
            click(otp, R.id.btn_continue);
            awaitUi(otp::isFinishing);
            // The OTP screen's result is handed back by hand, because a screen built by
            // Robolectric does not deliver its result to its starter.
            returnFrom(otp);
            awaitResult("273 SUCCESS");
            // A completed update must leave is_updated_kyc stored as true.
            assertEquals("true", pref.getString("is_updated_kyc", ""));
        } finally {
            server.settings.clear();
        }
    }

    @Test
    public void updateAccountChecksAndEmailAlreadyUsed() throws Exception {
        // Registers the address first, so the last save below is refused as already used.
        server.addUser("taken@example.com", "Secret123");
        signInSocial("GOOGLE", "google-kim");
        AccountActivity account = openAccountCenter();
        clickText(account.findViewById(android.R.id.content), str(R.string.lbl_container_acc_update));
        // The password toggle becoming visible marks the update form as shown.
        awaitUi(() -> account.findViewById(R.id.show_password).isShown());
        // Empties the email field so that both required errors show together.
        type(account, R.id.edt_email_re, "");
        click(account, R.id.btn_save_acc);
        assertEquals(str(R.string.email_require), text(account, R.id.email_re_err));
        assertEquals(str(R.string.err_password_require), text(account, R.id.password_re_err));

        type(account, R.id.edt_email_re, "kim-at-example");
        type(account, R.id.edt_password_re, "Secret123");
        click(account, R.id.btn_save_acc);
        assertEquals(str(R.string.err_email_regex), text(account, R.id.email_re_err));

        type(account, R.id.edt_email_re, "taken@example.com");
        click(account, R.id.btn_save_acc);
        awaitToast("Email already used");
    }

    @Test
    public void linkingRefusesAUsedAccountAndTheLastSignInMethod() throws Exception {
        // Signs another account in with this Facebook token directly through the service, so the
        // token already belongs to someone when this user tries to link it.
        SocialRequest other = new SocialRequest();
        other.type = "FACEBOOK";
        other.token = "facebook-taken";
        ServiceUtils.createSgameService().signInSocial(other).blockingFirst();
        signInSocial("GOOGLE", "google-lea");

        VS.Companion.doBindingAccountFB();
        // Linking starts the Facebook login activity; its result is fed back through the SDK's
        // onActivityResult with the token that is already taken.
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(game).getNextStartedActivity().getAction());
        VS.Companion.onActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "facebook-taken"));
        awaitToast(str(R.string.msg_account_link_err));

        // Google is this user's only sign-in method. After confirming, unlinking must be refused
        // with a notice dialog, and the listener must get neither a 279 nor a 280 result.
        VS.Companion.doUnBindingAccountGG();
        CustomConfirmActivity confirm = next(game, CustomConfirmActivity.class);
        click(confirm, R.id.btn_ok);
        awaitUi(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content);
        assertEquals(str(R.string.v2_msg_unlink_account_notify), ((android.widget.TextView) content).getText().toString());
        assertTrue(results.stream().noneMatch(r -> r.startsWith("279") || r.startsWith("280")));
    }

    /** A link the server refuses (not as a used account) reaches the screens' event bus even with no sign-in callback waiting. */
    @Test
    public void aRefusedLinkIsPostedWithNoSignInCallback() throws Exception {
        signInSocial("GOOGLE", "google-max");
        // Clears any waiting sign-in callback, so the failure can reach the screens only through
        // the event bus.
        CallbackAuthManager.clearCallback();
        List<String> events = new ArrayList<>();
        Observer<String> observer = events::add;
        CallbackEventBus.getEvents().observeForever(observer);
        try {
            events.clear();
            new AccountLinkingPresenter().linkSocial("FACEBOOK", "", "test");
            awaitUi(() -> events.contains(EventBusEnum.LinkAccountFail.toString()));
        } finally {
            // observeForever keeps the observer until it is removed, so it is removed here even
            // when the wait times out.
            CallbackEventBus.getEvents().removeObserver(observer);
        }
    }

    /** The user info screen closed while its loaded profile waits to be applied lets it go. */
    @Test
    public void userInfoClosedBeforeItsProfileIsApplied() throws Exception {
        signIn("kim@example.com", "Secret123");
        AccountActivity account = openAccountCenter();
        click(account, R.id.txt_user_info);
        // Only peeks, so the started intent is still there when the screen is built by hand below.
        awaitUi(() -> shadowOf(account).peekNextStartedActivity() != null);
        // Counts the profile requests so far, so the loop below can tell when the new screen has
        // sent its own request.
        long asked = server.log().stream().filter(l -> l.endsWith("/user-profile")).count();
        // Built directly rather than through next(), so the test alone decides when the screen is
        // destroyed.
        ActivityController<UserProfileActivity> info = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(account).getNextStartedActivity()).setup();
        while (server.log().stream().filter(l -> l.endsWith("/user-profile")).count() == asked) Thread.sleep(10);
        // Gives the response time to arrive; the screen is then destroyed before more looper time
        // passes.
        Thread.sleep(300);
        idle();
        info.pause().stop().destroy();
        // Runs the looper after the screen is destroyed. The test has no assertion and passes if
        // nothing throws while the late profile is handled.
        step();
        step();
    }
}
