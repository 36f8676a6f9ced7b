package vn.garritia.sdk.signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vn.garritia.sdk.R;
import vn.garritia.sdk.SdkTest;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.ui.auth.activity.AuthContainerActivity;
import vn.garritia.sdk.ui.auth.activity.LoginActivity;

/** Steps a user takes on the sign-in screens, shared by the sign-in tests. */
abstract class SignInTest extends SdkTest {
    /** Waits until the SDK starts an activity of this class (passing over others) and builds it. */
    static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        });
        T activity = Robolectric.buildActivity(type, started[0]).setup().get();
        idle();
        return activity;
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The error text shown under a field, or "" when hidden. */
    static String error(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static String toastOrNull() {
        return ShadowToast.getLatestToast() == null ? null : toast();
    }

    /** The game asks for sign-in and the user picks "login with email" on the first page. */
    LoginActivity loginScreen() throws Exception {
        if (game == null) initGame();
        VS.Companion.doLogin(game);
        idle();
        AuthContainerActivity start = open(AuthContainerActivity.class);
        click(start, R.id.btn_login_email);
        return open(LoginActivity.class);
    }

    /** Signs in with email and password on the screens and waits for the login result. */
    void signIn(String email, String password) throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.edt_email, email);
        type(login, R.id.edt_password, password);
        click(login, R.id.btn_login_email);
        await(() -> results.stream().anyMatch(r -> r.startsWith("273 ")));
    }
}
