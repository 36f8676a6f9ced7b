package vn.garritia.sdk.payment;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.renlalia.rgsonline.SEASDKManagerJava;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import vn.garritia.sdk.SdkTest;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.LoginResponse;
import vn.garritia.sdk.data.model.account.PlayNowRequest;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.ui.payment.BillingService;

/** Shared start for the payment tests: a fresh game process, a signed-in player, Unity's bridge. */
public abstract class PaymentTest extends SdkTest {
    private static int players;

    @Before
    public void freshProcess() throws Exception {
        // BillingService is a process-wide singleton keeping its first activity; each test is a new game start.
        java.lang.reflect.Field instance = BillingService.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        UnityPlayer.messages.clear();
    }

    @After
    public void unpaid() throws Exception {
        BillingClient.testPaid = false;
        // The store's purchases belong to this test's player only.
        java.lang.reflect.Field held = BillingClient.class.getDeclaredField("heldPurchases");
        held.setAccessible(true);
        ((java.util.List<?>) held.get(null)).clear();
    }

    /**
     * Signs a new quick-play player in as a game's next start finds it: the session the sign-in
     * stored is checked and the profile loaded (B10), which also loads the catalogue and restores purchases.
     */
    protected void signIn() throws Exception {
        await(() -> !pref().getString("show_player_update").isEmpty());
        PlayNowRequest body = new PlayNowRequest();
        body.device_id = "device-" + (++players);
        body.type = "PLAY_NOW";
        LoginResponse login = ServiceUtils.createSgameService().playNow(body).blockingFirst();
        pref().saveString("access_token", login.getData().getAccessToken());
        pref().saveString("refresh_token", login.getData().getRefresh_token());
        pref().remove("user_object");
        VS.Companion.doLogin(game);
        await(() -> !pref().getString("user_object").isEmpty());
    }

    /** Unity's part: the bridge on the game's activity, its results sent to the object "Shop". */
    protected SEASDKManagerJava bridge() throws Exception {
        UnityPlayer.currentActivity = game;
        SEASDKManagerJava bridge = new SEASDKManagerJava();
        bridge.registerUnityCallbackObject("Shop");
        bridge.SetSDKMode(1);
        bridge.OnInit("en", true, true);
        return bridge;
    }

    protected static boolean has(java.util.List<String> list, String entry) {
        synchronized (list) {
            return list.contains(entry);
        }
    }

    /** Whether a toast with this text has been shown. */
    protected static boolean toasted(String text) {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> text.equals(((TextView) t.getView()).getText().toString()));
    }
}
