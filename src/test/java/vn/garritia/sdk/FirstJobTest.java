/*
 * Checks the first job under Robolectric: a game initializes the SDK, calls doLogin, and the email
 * sign-in button shows on the screen that opens.
 */
package vn.garritia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.garritia.sdk.ui.auth.activity.AuthContainerActivity;

/** The first job: a game initializes the SDK, asks for sign-in, and the sign-in page shows. */
public class FirstJobTest extends SdkTest {
    @Test
    public void loginOpensTheSignInPage() throws Exception {
        Activity game = initGame();
        VS.Companion.doLogin(game);

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(AuthContainerActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds and sets up the auth
        // activity from that intent itself, then idles the looper.
        AuthContainerActivity auth = Robolectric.buildActivity(AuthContainerActivity.class, started).setup().get();
        idle();
        View signIn = auth.findViewById(R.id.btn_login_email);
        assertTrue(signIn != null && signIn.isShown());
    }
}
