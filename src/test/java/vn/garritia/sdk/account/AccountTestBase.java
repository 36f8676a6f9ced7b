package vn.garritia.sdk.account;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.garritia.sdk.R;
import vn.garritia.sdk.SdkTest;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.LoginResponse;
import vn.garritia.sdk.data.model.account.SocialRequest;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.ui.account.activity.CustomOtpActivity;

/** A game signed in against the server stand-in, and the steps a user takes on the account screens. */
abstract class AccountTestBase extends SdkTest {
    protected PreferenceUtils pref;

    /** Initializes the game and signs in a registered user by email, as the sign-in screen does. */
    protected void signIn(String email, String password) throws Exception {
        initGame();
        server.addUser(email, password);
        enter(ServiceUtils.createSgameService().login(Map.of("email", email, "password", password)).blockingFirst());
    }

    /** Initializes the game and signs in with a Google or Facebook token (a default-password account). */
    protected void signInSocial(String type, String token) throws Exception {
        initGame();
        SocialRequest request = new SocialRequest();
        request.type = type;
        request.token = token;
        request.client_id = "test";
        enter(ServiceUtils.createSgameService().signInSocial(request).blockingFirst());
    }

    /** Stores the tokens as LoginActivity.onLoginSuccess does, then loads the profile as it does. */
    private void enter(LoginResponse answer) throws Exception {
        LoginResponse r = answer.getData();
        pref = VS.Companion.getInstance().getPref();
        pref.saveString("user_object", "");
        pref.saveString("access_token", r.getAccessToken());
        pref.saveString("refresh_token", r.getRefresh_token());
        pref.saveString("expires_in", String.valueOf(r.getExpiredTime()));
        pref.saveString("refresh_expires_in", String.valueOf(r.getRefreshExpiredTime()));
        pref.saveString("expired_login_time", String.valueOf(System.currentTimeMillis() + r.getExpiredTime() * 1000L - 300_000));
        VS.Companion.doGetProfile();
        awaitUi(() -> !pref.getString("user_object", "").isEmpty());
    }

    private final Map<Activity, Object[]> starters = new HashMap<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes the screens a test opened, so that nothing of them observes the next test's events. */
    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        idle();
    }

    /** Builds the activity that the given one started last, as Android would. */
    protected <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        awaitUi(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !type.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but started " + started);
        }
        ActivityController<T> c = Robolectric.buildActivity(type, started).setup();
        screens.add(c);
        T a = c.get();
        starters.put(a, new Object[] {from, started});
        idle();
        return a;
    }

    /** Hands the result of a screen that finished back to the screen that started it. */
    protected void returnFrom(Activity child) {
        if (!child.isFinishing()) throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
        Object[] s = starters.get(child);
        shadowOf((Activity) s[0]).receiveResult((Intent) s[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Answers the outside sign-in screen (Google or Facebook) that an activity started for a result. */
    protected static void answer(Activity from, String action, Intent data) throws InterruptedException {
        awaitUi(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !action.equals(started.getAction())) throw new AssertionError("expected " + action + " but started " + started);
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, data);
        idle();
    }

    /** Waits for a result the game's listener receives, given as "code status data". */
    protected void awaitResult(String prefix) throws InterruptedException {
        awaitUi(() -> results.stream().anyMatch(r -> r.startsWith(prefix)));
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
        step();
    }

    /** Lets 50 ms of the main looper's clock pass (the screens post their steps with short delays). */
    protected static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Like await, letting the looper's clock run so that delayed steps happen. */
    protected static void awaitUi(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            step();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Clicks the clickable view that shows this text (buttons the screens build in code). */
    protected static void clickText(View root, String label) {
        View v = find(root, label);
        if (v == null) throw new AssertionError("no view shows " + label);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        step();
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Waits until a toast with this text shows. */
    protected static void awaitToast(String text) throws InterruptedException {
        awaitUi(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t -> t.getView() instanceof TextView
                && text.equals(((TextView) t.getView()).getText().toString())));
    }

    /** Fills the profile form on this screen (name, birthday by the picker, phone), saves it and opens the phone OTP screen. */
    protected CustomOtpActivity saveProfileUpToOtp(Activity screen, String name, String phone) throws Exception {
        type(screen, R.id.edt_fullName, name);
        click(screen, R.id.edt_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step();
        assertEquals("12/05/1990", text(screen, R.id.edt_birthday));
        type(screen, R.id.edt_phone, phone);
        click(screen, R.id.btn_save);
        awaitUi(() -> server.code(phone) != null);
        idle();
        return next(screen, CustomOtpActivity.class);
    }

    protected static String str(int id, Object... args) {
        return VS.Companion.getInstance().getContext().getString(id, args);
    }
}
