/*
 * Drives the floating bubble and the age-warning badge the way a Unity game would. A plain
 * Robolectric activity is set as UnityPlayer.currentActivity, the SEASDKManagerJava bridge is
 * initialised, and widget calls then go through that bridge. window() finds a widget by asking the
 * game activity's shadow window manager for an added view that holds a given id, so checks see
 * exactly what the SDK added through WindowManager. The manager singletons keep state across
 * tests, so @Before nulls two of them by reflection and empties server.settings. startUnity waits
 * until the settings are saved before any widget call. The last two tests check ProgressDialog and
 * two button classes on their own.
 */
package vn.garritia.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlalia.rgsonline.SEASDKManagerJava;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import vn.garritia.sdk.R;
import vn.garritia.sdk.SdkTest;
import vn.garritia.sdk.ui.account.activity.AccountActivity;
import vn.garritia.sdk.ui.payment.WebViewActivity;
import vn.garritia.sdk.ui.widget.CustomCancelButton;
import vn.garritia.sdk.ui.widget.CustomGreenButton;
import vn.garritia.sdk.ui.widget.ProgressDialog;
import vn.garritia.sdk.utils.FloatingAgeManagerSingleton;
import vn.garritia.sdk.utils.FloatingAgeManagerSingletonCopy;
import vn.garritia.sdk.utils.FloatingBubbleManagerSingleton;
import vn.garritia.sdk.utils.FloatingBubbleManagerSingletonCopy;
import vn.garritia.sdk.utils.ViewUtils;

/** Jobs F1–F4: the floating bubble and the age-warning badge on the game's activity, as Unity turns them on. */
public class WidgetJobsTest extends SdkTest {
    private SEASDKManagerJava unity;

    /** The widget managers live for the process; each test is a new process start. */
    @Before
    public void freshProcess() throws Exception {
        // Only the two non-Copy managers are reset; the Copy singletons keep any instance an
        // earlier test created.
        for (Class<?> c : new Class<?>[] {FloatingBubbleManagerSingleton.class, FloatingAgeManagerSingleton.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            // The field is static, so the target object is null. This depends on each Kotlin
            // companion singleton holding its instance in a field named INSTANCE.
            f.set(null, null);
        }
        // Clears the map itself; the SDK reads whatever a test puts here during startUnity.
        server.settings.entrySet().clear();
    }

    /** Unity's part: the game's activity, then the bridge's init; waits for the settings to be saved. */
    private void startUnity(boolean floatButton) throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        unity = new SEASDKManagerJava();
        unity.registerUnityCallbackObject("SDK");
        unity.OnInit("en", true, floatButton);
        // A stored show_age_play_time value is taken as the sign that the init's settings have
        // arrived and been saved.
        await(() -> pref().getString("show_age_play_time", null) != null);
    }

    /** The window added on the game's activity holding the given view id, or null. */
    private View window(int id) {
        // Idles the main looper first, so that window additions or removals the SDK posted have
        // already run.
        idle();
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        // Returns the first added window that holds the id anywhere in its tree. Only the current
        // game activity's window manager is searched.
        for (View v : windows.getViews()) if (v.findViewById(id) != null) return v;
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and event time are equal and there is no meta state. The event is recycled
        // after dispatch because obtain takes it from a pool.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Down and up at the same point with no move in between; the tests expect the widgets to treat
     * this as a tap, not a drag.
     */
    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 20, 20);
        touch(v, MotionEvent.ACTION_UP, 20, 20);
    }

    @Test
    public void bubbleShowsOnTheGameAndHides() throws Exception {
        startUnity(true);
        unity.OnONFloatWidget();
        View bubble = window(R.id.container);
        assertNotNull(bubble);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bubble.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, lp.type);
        // The bubble's default position is 10dp from the left and 60dp from the top, converted to
        // pixels at the test density.
        assertEquals(ViewUtils.dpToPx(10), lp.x);
        assertEquals(ViewUtils.dpToPx(60), lp.y);

        unity.OnOFFFloatWidget();
        assertNull(window(R.id.container));
    }

    @Test
    public void bubbleDragsToTheEdgeAndItsMenuOpensAccountSupportAndMiniGame() throws Exception {
        server.settings.put("showLinkCSKH", true);
        server.settings.put("urlLinkCSKH", "https://help.example.test/ask");
        server.settings.put("showLinkMiniGame", true);
        server.settings.put("urlLinkMiniGame", "https://play.example.test/mini");
        startUnity(true);
        unity.OnONFloatWidget();
        View bubble = window(R.id.container);

        // The drag moves the finger by +50, +100 px. Afterwards x is snapped to the left edge (0),
        // and y goes from 60dp to 60dp + 100 px. Both values are saved as strings in pos_x and
        // pos_y.
        touch(bubble, MotionEvent.ACTION_DOWN, 100, 100);
        touch(bubble, MotionEvent.ACTION_MOVE, 150, 200);
        touch(bubble, MotionEvent.ACTION_UP, 150, 200);
        assertEquals("0", pref().getString("pos_x", null));
        assertEquals(String.valueOf(ViewUtils.dpToPx(60) + 100), pref().getString("pos_y", null));
        // Turning the bubble off and on again shows that the saved position, not the default one,
        // is restored.
        unity.OnOFFFloatWidget();
        unity.OnONFloatWidget();
        bubble = window(R.id.container);
        assertEquals(0, ((WindowManager.LayoutParams) bubble.getLayoutParams()).x);
        assertEquals(ViewUtils.dpToPx(60) + 100, ((WindowManager.LayoutParams) bubble.getLayoutParams()).y);

        // A tap opens the menu container, and choosing an item closes it, so each menu item below
        // needs a new tap.
        tap(bubble);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.container).getVisibility());
        assertEquals("Account", ((TextView) bubble.findViewById(R.id.txt_account)).getText().toString());
        bubble.findViewById(R.id.btn_account).performClick();
        assertEquals(View.GONE, bubble.findViewById(R.id.container).getVisibility());
        // The started activity is read from the game activity's shadow, because the bubble starts
        // activities from that context.
        assertEquals(AccountActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        tap(bubble);
        bubble.findViewById(R.id.btn_support).performClick();
        Intent support = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), support.getComponent().getClassName());
        // The support and mini-game items open WebViewActivity, passing the address taken from
        // server.settings in the url extra.
        assertEquals("https://help.example.test/ask", support.getStringExtra("url"));

        tap(bubble);
        bubble.findViewById(R.id.btn_game).performClick();
        assertEquals("https://play.example.test/mini", shadowOf(game).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void ageBadgeShowsItsTextTogglesAndHides() throws Exception {
        server.settings.put("showWarningAgeAndPlayTime", true);
        server.settings.put("ageClassification", 18);
        server.settings.put("warningMessage", "Play at most 180 minutes a day");
        startUnity(false);
        // The badge appears from init alone, without OnTurnONWarning, because
        // showWarningAgeAndPlayTime is true.
        assertNotNull(window(R.id.txt_bubble_age));
        unity.OnTurnOFFWarning();
        assertNull(window(R.id.txt_bubble_age));

        unity.OnTurnONWarning();
        View badge = window(R.id.txt_bubble_age);
        // The badge shows ageClassification followed by a plus sign: 18 gives "18+".
        assertEquals("18+", ((TextView) badge.findViewById(R.id.txt_bubble_age)).getText().toString());
        assertEquals("Play at most 180 minutes a day", ((TextView) badge.findViewById(R.id.txt_content)).getText().toString());
        View content = badge.findViewById(R.id.txt_content_age);
        assertEquals(View.VISIBLE, content.getVisibility());
        // Each tap flips the content between visible and gone. The hidden state is saved as
        // "false" in show_age_content.
        tap(badge);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals("false", pref().getString("show_age_content", null));
        tap(badge);
        assertEquals(View.VISIBLE, content.getVisibility());

        unity.OnTurnOFFWarning();
        assertNull(window(R.id.txt_bubble_age));
    }

    @Test
    public void bubbleAndBadgeShowOnlyUnderTheirSettings() throws Exception {
        // With floatButton false and no widget settings, neither ON call adds a window.
        startUnity(false);
        unity.OnONFloatWidget();
        unity.OnTurnONWarning();
        assertNull(window(R.id.container));
        assertNull(window(R.id.txt_bubble_age));

        // A second init with floatButton true lets the bubble show. With showLinkCSKH and
        // showLinkMiniGame unset, only the account item is visible.
        startUnity(true);
        unity.OnONFloatWidget();
        View bubble = window(R.id.container);
        tap(bubble);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.btn_account).getVisibility());
        assertEquals(View.GONE, bubble.findViewById(R.id.btn_support).getVisibility());
        assertEquals(View.GONE, bubble.findViewById(R.id.btn_game).getVisibility());
    }

    @Test
    public void bubbleAndBadgeComeBackOnTheNextActivityAfterTheOldWindowIsGone() throws Exception {
        server.settings.put("showWarningAgeAndPlayTime", true);
        startUnity(true);
        unity.OnONFloatWidget();
        assertNotNull(window(R.id.container));
        // The old activity is destroyed: the system takes down its windows, the bubble's and badge's too.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        // Iterates over a copy, because removing views changes the window manager's own list.
        for (View v : new ArrayList<>(windows.getViews())) game.getWindowManager().removeViewImmediate(v);

        // The singletons are not reset here, so the same managers must notice that their old
        // windows are gone and add new ones on the new activity.
        startUnity(true);
        unity.OnONFloatWidget();
        assertNotNull(window(R.id.container));
        // startUnity's wait passes at once here, because show_age_play_time is still stored from
        // the first init, so the badge is awaited separately.
        await(() -> window(R.id.txt_bubble_age) != null);

        // After destroy, OnTurnONWarning must still be able to build the badge again.
        FloatingAgeManagerSingleton.Companion.getInstance().destroy();
        unity.OnTurnONWarning();
        assertNotNull(window(R.id.txt_bubble_age));
    }

    @Test
    public void copiedManagersShowAgainOnANewActivityAndAfterDestroy() throws Exception {
        server.settings.put("showWarningAgeAndPlayTime", true);
        startUnity(false);
        unity.OnTurnOFFWarning();
        // The Copy managers are driven directly, not through the bridge. Calling init on the old
        // activity and then on a new one checks that the instance follows the latest activity.
        FloatingBubbleManagerSingletonCopy.Companion.init(game);
        game.finish();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingBubbleManagerSingletonCopy.Companion.init(next);
        FloatingBubbleManagerSingletonCopy.Companion.getInstance().showBubble();
        assertNotNull(window(R.id.container));

        FloatingAgeManagerSingletonCopy.Companion.init(next);
        FloatingAgeManagerSingletonCopy age = FloatingAgeManagerSingletonCopy.Companion.getInstance();
        age.showBubble();
        // Calling destroy and then showBubble on the same instance must add the badge window
        // again.
        age.destroy();
        assertNull(window(R.id.txt_content_age));
        age.showBubble();
        assertNotNull(window(R.id.txt_content_age));
    }

    @Test
    public void oneDismissHidesALoadingShownTwice() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog loading = new ProgressDialog(game);
        loading.show();
        loading.show();
        // Two shows and one dismiss: every dialog Robolectric recorded as shown has to be closed
        // afterwards.
        loading.dismiss();
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    /**
     * Under xhdpi (density 2), 48 px is a 24dp icon and a 24 px corner is 12dp, so the buttons
     * must turn dp values into pixels.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void buttonsKeepTheirDpIconSizeAndCornersOnADenseScreen() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // prefixIcon supplies the start compound drawable, whose bounds are checked below.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.prefixIcon, "@drawable/ic_lock").build();
        for (TextView button : new TextView[] {new CustomGreenButton(game, attrs), new CustomCancelButton(game, attrs)}) {
            assertEquals(48, button.getCompoundDrawablesRelative()[0].getBounds().width());
            assertEquals(24f, ((GradientDrawable) button.getBackground()).getCornerRadius(), 0.01f);
        }
    }
}
