package vn.garritia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.standin.StandInServer;

/** Shared start for the SDK's tests: the server stand-in, the game's activity and the result listener. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected static StandInServer server;
    /** Each result the game's listener receives, as "code status data". */
    protected final List<String> results = new ArrayList<>();
    protected Activity game;
    /** One port for the whole run: clients the SDK keeps from an earlier class reach the new server. */
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(port);
        port = java.net.URI.create(server.baseUrl()).getPort();
        System.setProperty("vs.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts a plain game activity and initializes the SDK on it, as a game does. */
    protected Activity initGame() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        VS.Companion.doInitialize(game, VS.SdkMode.PROD, "en", true, true);
        VS.Companion.setResultListener((code, status, data) -> results.add(code + " " + status + " " + data));
        idle();
        return game;
    }

    protected static PreferenceUtils pref() {
        return VS.Companion.getInstance().getPref();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background calls finish on other threads). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
