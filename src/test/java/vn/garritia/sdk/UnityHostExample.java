package vn.garritia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renlalia.rgsonline.SEASDKManagerJava;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start. The host is a Unity game, which cannot run here: this example does Unity's part and no
 * more, against the server stand-in, and prints what Unity receives and which SDK screen opened.
 * Left out of the plain test run; run it with: mvn -ntp test -Dtest=UnityHostExample
 */
public class UnityHostExample extends SdkTest {
    @Test
    public void unityGame() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;

        SEASDKManagerJava sdk = SEASDKManagerJava.getInstance();
        sdk.registerUnityCallbackObject("SDKManager");
        sdk.SetSDKMode(1);
        sdk.OnInit("en", false, true);
        idle();
        sdk.OnGetAccessToken();
        sdk.OnLogin();
        Intent screen = shadowOf(game).getNextStartedActivity();
        sdk.OnGetIAPProducts();
        await(() -> server.log().size() >= 2);

        System.out.println("SDK screen opened by OnLogin: " + screen.getComponent().getClassName());
        for (String message : UnityPlayer.messages) System.out.println("Unity received: " + message);
        System.out.println("Stand-in received: " + server.log());
    }
}
