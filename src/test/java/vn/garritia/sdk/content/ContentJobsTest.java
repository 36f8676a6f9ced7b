/*
 * Checks the SDK's web, content, sharing and device calls, made either through the Unity bridge or
 * directly through VS.Companion. Unity-driven tests first build a plain game activity, register it
 * as UnityPlayer's current activity and initialize the bridge; the other tests use initGame.
 * Outcomes are read from intents the game activity started, the latest dialog, request bodies the
 * server recorded and the listener's results. The translation test points the vs.server property
 * at an unused port and restores it afterwards, because later tests rely on it.
 */
package vn.garritia.sdk.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.renlalia.rgsonline.SEASDKManagerJava;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import vn.garritia.sdk.R;
import vn.garritia.sdk.SdkTest;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.GiftCodeResponse;
import vn.garritia.sdk.helpers.DeviceUtils;
import vn.garritia.sdk.helpers.LocaleHelper;
import vn.garritia.sdk.ui.payment.WebViewActivity;
import vn.garritia.sdk.utils.Utils;

/** Web, content, sharing and device jobs G1–G7 and H1–H5. */
public class ContentJobsTest extends SdkTest {

    /**
     * Sets the game as UnityPlayer's current activity before the bridge is built, registers the
     * callback object before OnInit, and idles so that work OnInit posted has run.
     */
    private SEASDKManagerJava unityGame() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        SEASDKManagerJava bridge = new SEASDKManagerJava();
        bridge.registerUnityCallbackObject("SDKObject");
        bridge.OnInit("en", true, true);
        idle();
        return bridge;
    }

    /**
     * Share calls start a chooser, and the intent actually shared is the one wrapped in its
     * EXTRA_INTENT. Each call consumes one started intent, so two shares need two calls.
     */
    private Intent shared() {
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** G1: a page opens in the SDK's web view; a social host opens in the browser. */
    @Test
    public void unityOpensPagesInTheWebViewOrTheBrowser() throws Exception {
        SEASDKManagerJava bridge = unityGame();
        bridge.OnOpenWebView(server.baseUrl() + "/news", "News");
        idle();
        // A page on the test server starts WebViewActivity with a title extra; building that
        // activity from the intent checks that the URL reaches its web view.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("News", page.getStringExtra("title"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(server.baseUrl() + "/news", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // A video host URL instead starts an ACTION_VIEW intent that carries the same URL to the
        // browser.
        bridge.OnOpenWebView("https://www.youtube.com/watch?v=1", "Video");
        idle();
        Intent outside = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.youtube.com/watch?v=1", outside.getDataString());
    }

    /** The hosts that open outside, subdomains included; others and host-less URLs stay inside. */
    @Test
    public void socialHostsOpenOutside() {
        for (String url : List.of("https://facebook.com/p", "https://m.facebook.com/p", "https://fb.com/x", "https://www.tiktok.com/@a",
                "https://x.com/a", "https://youtube.com/c", "https://discord.gg/abc", "https://discord.com/invite/a")) {
            assertTrue(url, Utils.isUrlOpenExternalBrowser(url));
        }
        // A plain site, a mailto URL with no host and unparseable text must all stay inside.
        for (String url : List.of("https://example.org/news", "mailto:help@example.org", "not a url")) {
            assertFalse(url, Utils.isUrlOpenExternalBrowser(url));
        }
    }

    /** G2: the dialog web view loads the page and reports its close with 290 and the request id. */
    @Test
    public void dialogWebViewReportsItsClose() throws Exception {
        initGame();
        // The request id is expected back as the data part of the close result.
        VS.Companion.doOpenDialog(game, server.baseUrl() + "/event", "req-7", 80);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(server.baseUrl() + "/event", shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl());
        // Closing with the dialog's own button must add 290 SUCCESS with the request id to the
        // results.
        dialog.findViewById(R.id.btn_close).performClick();
        idle();
        assertTrue(results.contains("290 SUCCESS req-7"));
    }

    /** G3, G4, G6: rating opens the store page; announcements and a gift code go to the server. */
    @Test
    public void ratingAnnouncementsAndGiftCode() throws Exception {
        initGame();
        VS.Companion.doOpenRating();
        // Rating starts a market URL for the game's own package, aimed at the store app's package.
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // Registers an announcement on the server, so the fetched list must contain its title.
        server.addAnnouncement("Maintenance", "Servers restart at 10:00");
        assertTrue(VS.Companion.doGetAnnouncement().stream().anyMatch(a -> a.getTitle().equals("Maintenance")));

        // The gift code call returns synchronously, so the last body recorded for active-gift-code
        // is the one just sent.
        GiftCodeResponse gift = VS.Companion.doActiveGiftCode("SPRING24", "char-9", "s1");
        assertTrue(gift.getStatus());
        List<JsonObject> sent = server.received("active-gift-code");
        JsonObject body = sent.get(sent.size() - 1);
        assertEquals("sdk-client", body.get("client_id").getAsString());
        assertEquals("char-9", body.get("character_id").getAsString());
        assertEquals("s1", body.get("server_id").getAsString());
        // The code is not sent as typed; the test checks only that it differs and that it decodes
        // from Base64 to at least 128 bytes.
        String code = body.get("giftcode").getAsString();
        assertNotEquals("SPRING24", code);
        assertTrue(Base64.getDecoder().decode(code).length >= 128);
    }

    /** G5: text comes back translated; when the call fails, the text itself comes back. */
    @Test
    public void translationFallsBackToTheText() throws Exception {
        initGame();
        // The server answers with the language in brackets before the text; both the response form
        // and the plain string form are checked.
        assertEquals("[vi] hello", VS.Companion.doTranslate("hello", "vi").getData().getTranslatedText());
        assertEquals("[vi] hello", VS.Companion.doTranslate1("hello", "vi"));

        // Port 1 on the loopback address makes both calls fail, and each must return the input
        // text unchanged; the finally block restores the server address for later tests.
        System.setProperty("vs.server", "http://127.0.0.1:1");
        try {
            assertEquals("hello", VS.Companion.doTranslate("hello", "vi").getData().getTranslatedText());
            assertEquals("hello", VS.Companion.doTranslate1("hello", "vi"));
        } finally {
            System.setProperty("vs.server", server.baseUrl());
        }
    }

    /** G7: a region code is cut to its language, which the SDK keeps and tells the server. */
    @Test
    public void unitySwitchesTheLanguage() throws Exception {
        SEASDKManagerJava bridge = unityGame();
        // As in a game running a while: the settings are in and the helper the SDK keeps only weakly is gone.
        await(() -> "true".equals(VS.Companion.getInstance().getPref().getString("allow_basic_login")));
        System.gc();
        // The region code zh-TW is cut to zh, which must reach the stored language, the default
        // Locale and the strings the SDK resolves.
        bridge.OnSwitchLanguage("zh-TW");
        assertEquals("zh", LocaleHelper.getLang(game));
        assertEquals("zh", Locale.getDefault().getLanguage());
        assertEquals(game.getString(R.string.btn_upgrade), VS.Companion.getStringResource(R.string.btn_upgrade));
        // The language is also sent to the server through update-optional-profile in the
        // background, so the test waits for that request.
        await(() -> server.received("update-optional-profile").stream().anyMatch(b -> b.get("language").getAsString().equals("zh")));
        // Switching to vi and then to en must change the resolved string each time, so the SDK's
        // strings follow every switch and not only the first.
        bridge.OnSwitchLanguage("vi");
        assertEquals("Cập nhật ngay", VS.Companion.getStringResource(R.string.btn_upgrade));
        bridge.OnSwitchLanguage("en");
        assertEquals("Update now", VS.Companion.getStringResource(R.string.btn_upgrade));
    }

    /** H1, H2: a link and an image Uri go to the share sheet. */
    @Test
    public void sharesLinkAndImageUri() throws Exception {
        initGame();
        VS.Companion.doShareLink(game, "https://example.org/invite");
        Intent link = shared();
        assertEquals("https://example.org/invite", link.getStringExtra(Intent.EXTRA_TEXT));

        // A content Uri is shared as the stream extra, with read permission granted to the app
        // that receives it.
        Uri image = Uri.parse("content://media/external/images/media/5");
        VS.Companion.doShareImage(image, game);
        Intent sent = shared();
        assertEquals(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** H3, H4: an image file and the game's screen are shared as readable images. */
    @Test
    public void unitySharesImageFileAndScreen() throws Exception {
        SEASDKManagerJava bridge = unityGame();
        // Writes a real 8×8 PNG into the cache directory, so the bridge has a file to share by its
        // path.
        File png = new File(game.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bridge.OnShareImage(png.getAbsolutePath());
        // The file path must be shared as a content Uri.
        assertEquals("content", ((Uri) shared().getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        bridge.OnShareScreen();
        // The screen capture must be shared as a content Uri in the same way.
        assertEquals("content", ((Uri) shared().getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** H5: free storage of the data partition in MB, both fields. */
    @Test
    public void freeStorageInMegabytes() throws Exception {
        initGame();
        // Registers 1,000,000 blocks, with 512,000 free and 512,000 available. At Robolectric's
        // 4096-byte block size that is 2,097,152,000 bytes, and dividing by 1024 twice gives 2000
        // MB for each field.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 512_000, 512_000);
        DeviceUtils.DeviceStorageInfo info = VS.Companion.doGetDeviceStorageCapacity();
        assertEquals(2000, info.free_storage);
        assertEquals(2000, info.available_storage);
    }
}
