package vn.garritia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.garritia.sdk.standin.StandInServer;
import vn.garritia.sdk.ui.auth.activity.AuthContainerActivity;

/** The first job: a game initializes the SDK, asks for sign-in, and the sign-in page shows. */
@RunWith(RobolectricTestRunner.class)
public class FirstJobTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        System.setProperty("vs.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("vs.server");
        server.stop();
    }

    @Test
    public void loginOpensTheSignInPage() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        VS.Companion.doInitialize(game, VS.SdkMode.PROD, "en", true, true);
        VS.Companion.doLogin(game);

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(AuthContainerActivity.class.getName(), started.getComponent().getClassName());
        AuthContainerActivity auth = Robolectric.buildActivity(AuthContainerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View signIn = auth.findViewById(R.id.btn_login_email);
        assertTrue(signIn != null && signIn.isShown());
    }
}
