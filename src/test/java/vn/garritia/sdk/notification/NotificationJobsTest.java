/*
 * Tests the SDK's local notifications end to end through the Unity bridge: the permission request
 * at init, scheduling with AlarmManager, firing, the posted notification, its tap and removal.
 * Each test builds a game activity, registers it as the app's launcher, sets whether notifications
 * are enabled, and initializes the bridge with it. Alarms are read from Robolectric's alarm
 * manager and fired by hand, and the posted notification is looked up by the hash code of its
 * identifier. Expected trigger times are rebuilt with Calendar and compared within three seconds,
 * because the SDK reads the clock at a slightly different moment than the test.
 */
package vn.garritia.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.renlalia.rgsonline.SEASDKManagerJava;
import com.unity3d.player.UnityPlayer;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import vn.garritia.sdk.R;
import vn.garritia.sdk.SdkTest;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.ui.account.activity.CustomConfirmActivity;
import vn.garritia.sdk.utils.SDKNotificationManager;

/** Jobs E1–E11: local notifications asked for, scheduled, fired, tapped and removed, as Unity calls them. */
public class NotificationJobsTest extends SdkTest {
    /**
     * One day in milliseconds, 86,400,000; the weekly and monthly intervals below are 7 and 30 of
     * these.
     */
    private static final long DAY = 24 * 3600_000L;
    private SEASDKManagerJava unity;

    /** The game's part: its launcher activity, then the bridge's init as Unity calls it. */
    private SEASDKManagerJava startUnity(boolean notificationsEnabled) throws Exception {
        // A notification tap must open the app's launcher activity, so the game activity is
        // registered with a MAIN/LAUNCHER filter that the package manager can find.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName launcher = game.getComponentName();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The enabled state is set before OnInit, because the first test expects init to request
        // the permission when notifications are off.
        notifications().setNotificationsEnabled(notificationsEnabled);
        UnityPlayer.currentActivity = game;
        unity = new SEASDKManagerJava();
        unity.registerUnityCallbackObject("SDK");
        unity.OnInit("en", true, true);
        idle();
        return unity;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(game.getSystemService(AlarmManager.class));
    }

    /** The one alarm scheduled, left in place. */
    private ScheduledAlarm scheduled() {
        // Fails unless exactly one alarm is queued, so each test takes or fires earlier alarms
        // before it checks the next one.
        List<ScheduledAlarm> all = alarms().getScheduledAlarms();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** The one alarm scheduled, taken off the queue. */
    private ScheduledAlarm take() {
        // Checks that a single alarm is queued and then removes it, so the next scheduled() or
        // take() sees only alarms added afterwards.
        scheduled();
        return alarms().getNextScheduledAlarm();
    }

    /** Fires the alarm as the system would and returns the notification the receiver posts. */
    private Notification fire(ScheduledAlarm alarm, String id) {
        // Fires the alarm, idles so the receiver runs, and looks the notification up under the
        // identifier's hashCode, the id it is expected to be posted with.
        alarms().fireAlarm(alarm);
        idle();
        return notifications().getNotification(id.hashCode());
    }

    private static void assertNear(long expected, long actual) {
        // Three seconds of slack covers the gap between the test reading the clock and the SDK
        // reading it.
        assertTrue("expected " + new Date(expected) + " got " + new Date(actual), Math.abs(expected - actual) < 3000);
    }

    /** Now with the given fields set in order, then the time of day. */
    private static Calendar at(int hour, int minute, int second, int... fieldsAndValues) {
        Calendar c = Calendar.getInstance();
        // Sets the fields in the given pairs before the time of day; an odd count would index past
        // the array. The calendar is lenient, so a month value of 12 rolls into January of the
        // next year.
        for (int i = 0; i < fieldsAndValues.length; i += 2) c.set(fieldsAndValues[i], fieldsAndValues[i + 1]);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        return c;
    }

    @Test
    public void permissionIsAskedAtInitAndItsSettingsOpenFromTheRationale() throws Exception {
        startUnity(false);
        // With notifications off, init must request the permission with request code 9999.
        assertEquals(9999, shadowOf(game).getLastRequestedPermission().requestCode);
        assertFalse(unity.OnCheckEnableNotifications());

        // When a rationale should be shown, enabling opens CustomConfirmActivity instead of asking
        // again, and its OK button opens this package's notification settings.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        unity.EnableNotifications();
        Intent confirm = shadowOf(game).getNextStartedActivity();
        assertEquals(CustomConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(CustomConfirmActivity.class, confirm).setup().get();
        idle();
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent settings = shadowOf(dialog).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(game.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // The check reads the current enabled state, so turning notifications on here changes its
        // answer.
        notifications().setNotificationsEnabled(true);
        assertTrue(unity.OnCheckEnableNotifications());
    }

    @Test
    public void timedNotificationFiresAndItsTapReports281() throws Exception {
        VS.Companion.init(RuntimeEnvironment.getApplication());
        startUnity(true);
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_YEAR, 2);
        // The month passed is Calendar's zero-based value, and the date is two days ahead, so 9:30
        // cannot already have passed.
        unity.OnAddLocalPushTimingOnce("daily-gift", "Gift", "Claim it", "Your gift waits", when.get(Calendar.YEAR),
                when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH), 9, 30);
        ScheduledAlarm alarm = scheduled();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Seconds are zeroed to match a 9:30:00 trigger; the leftover milliseconds of now stay
        // well within the three-second slack.
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        when.set(Calendar.SECOND, 0);
        assertNear(when.getTimeInMillis(), alarm.triggerAtTime);

        Notification shown = fire(alarm, "daily-gift");
        assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your gift waits", shown.extras.getString(Notification.EXTRA_TEXT));
        // The title, subtitle and body map to the title, sub-text and text extras, on channel
        // sdk_notification_channel.
        assertEquals("Claim it", shown.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("sdk_notification_channel", shown.getChannelId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The tap must open the game's own launcher activity.
        assertEquals(game.getComponentName(), tap.getComponent());

        // The listener is set only now, so the single expected entry comes from opening the
        // activity with the tap intent: code 281 carrying the identifier.
        VS.Companion.setResultListener((code, status, data) -> results.add(code + " " + status + " " + data));
        Robolectric.buildActivity(Activity.class, tap).setup();
        assertEquals(List.of("281 SUCCESS {identifier: daily-gift}"), results);
    }

    @Test
    public void countdownsScheduleOnceAndRepeating() throws Exception {
        startUnity(true);
        long now = System.currentTimeMillis();
        // A one-shot countdown of 90,000 ms from now, so its interval is 0.
        unity.OnAddLocalPushCountdownOnce("once", "T", "S", "B", 90_000);
        ScheduledAlarm once = scheduled();
        assertNear(now + 90_000, once.triggerAtTime);
        assertEquals(0, once.interval);
        assertEquals("B", fire(once, "once").extras.getString(Notification.EXTRA_TEXT));

        // take() requires a single queued alarm, so the one-shot alarm fired above must no longer
        // be queued.
        unity.OnAddLocalPushCountdownRepeat("again", "T", "S", "B", 45_000);
        ScheduledAlarm repeat = take();
        assertNear(now + 45_000, repeat.triggerAtTime);
        // A repeating countdown repeats at its own length; with length 0, the interval is 0 as
        // well.
        assertEquals(45_000, repeat.interval);
        unity.OnAddLocalPushCountdownRepeat("zero", "T", "S", "B", 0);
        assertEquals(0, take().interval);
    }

    @Test
    public void dailyWeeklyAndMonthlyRepeatsStartAtTheirNextTime() throws Exception {
        startUnity(true);
        long now = System.currentTimeMillis();
        // Daily at 00:00:01, which has almost always passed today, so the expected time moves to
        // tomorrow.
        unity.OnAddLocalPushTimingRepeatDay("day", "T", "S", "B", 0, 0, 1);
        ScheduledAlarm day = take();
        Calendar expected = at(0, 0, 1);
        if (expected.getTimeInMillis() < now) expected.add(Calendar.DAY_OF_YEAR, 1);
        assertNear(expected.getTimeInMillis(), day.triggerAtTime);
        assertEquals(DAY, day.interval);

        // Calendar weekdays run from 1 (Sunday) to 7 (Saturday), so yesterday for a Sunday wraps
        // to 7.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK), yesterday = today == 1 ? 7 : today - 1;
        unity.OnAddLocalPushTimingRepeatWeek("week", "T", "S", "B", yesterday, 10, 0, 0);
        ScheduledAlarm week = take();
        // Setting yesterday's weekday within this week usually gives a past time, so a week is
        // added. Where weeks start on Sunday and today is Sunday, weekday 7 lies six days ahead
        // and nothing is added. Either way the trigger must be in the future.
        expected = at(10, 0, 0, Calendar.DAY_OF_WEEK, yesterday);
        if (expected.getTimeInMillis() < now) expected.add(Calendar.WEEK_OF_YEAR, 1);
        assertNear(expected.getTimeInMillis(), week.triggerAtTime);
        assertTrue(week.triggerAtTime > now);
        assertEquals(7 * DAY, week.interval);

        // Unity's order: day of month, month (unused), week, weekday, hour, minute; the day wins over the week.
        unity.OnAddLocalPushTimingRepeatMonth("month", "T", "S", "B", 10, 7, 2, 3, 20, 30);
        // Uses scheduled(), not take(), so the monthly alarm stays queued and can be fired below.
        ScheduledAlarm month = scheduled();
        // Day 10 at 20:30, or the same day and time next month if that has already passed this
        // month.
        expected = at(20, 30, 0, Calendar.DAY_OF_MONTH, 10);
        if (expected.getTimeInMillis() < now) expected.add(Calendar.MONTH, 1);
        assertNear(expected.getTimeInMillis(), month.triggerAtTime);
        // Monthly repeats use a fixed 30-day interval, 2,592,000,000 ms.
        assertEquals(30 * DAY, month.interval);
        assertEquals("B", fire(month, "month").extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pastDatesMoveOnAYearAndMonthsChooseDayOrWeek() throws Exception {
        startUnity(true);
        long now = System.currentTimeMillis();
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_YEAR, -3);
        // A date three days past must move forward exactly one year; the Calendar keeps its
        // milliseconds, so the comparison is exact rather than near.
        unity.OnAddLocalPushTimingOnce("past", "T", "S", "B", past.getTime());
        past.add(Calendar.YEAR, 1);
        assertEquals(past.getTimeInMillis(), take().triggerAtTime);

        // This month's slot (today's week and weekday at midnight) has passed: the same week and weekday next month.
        Calendar today = Calendar.getInstance();
        int week = today.get(Calendar.WEEK_OF_MONTH), weekDay = today.get(Calendar.DAY_OF_WEEK);
        // A null day of month leaves the week of month and the weekday to choose the date.
        VS.Companion.doAddLocalPushTimingRepeatMonth(game, "byWeek", "T", "S", "B", null, week, weekDay, 0, 0, 0);
        Calendar expected = at(0, 0, 0, Calendar.MONTH, today.get(Calendar.MONTH) + 1, Calendar.WEEK_OF_MONTH, week, Calendar.DAY_OF_WEEK, weekDay);
        assertNear(expected.getTimeInMillis(), take().triggerAtTime);

        // Day 15 is given along with week 2 and Monday, but the expected time uses day 15 only, so
        // the day wins.
        VS.Companion.doAddLocalPushTimingRepeatMonth(game, "byDay", "T", "S", "B", 15, 2, Calendar.MONDAY, 8, 0, 0);
        expected = at(8, 0, 0, Calendar.DAY_OF_MONTH, 15);
        if (expected.getTimeInMillis() < now) expected.add(Calendar.MONTH, 1);
        assertNear(expected.getTimeInMillis(), take().triggerAtTime);

        // With notifications disabled, a countdown must schedule no alarm.
        notifications().setNotificationsEnabled(false);
        unity.OnAddLocalPushCountdownOnce("off", "T", "S", "B", 5);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void removingOneLeavesTheOthersAndRemovingAllClearsThem() throws Exception {
        startUnity(true);
        // Three repeating countdowns, each with its identifier as its body text.
        for (String id : List.of("a", "b", "c")) unity.OnAddLocalPushCountdownRepeat(id, "T", "S", id, 60_000);
        Notification a = fire(alarmFor("a"), "a");
        fire(alarmFor("b"), "b");
        // Two fired notifications are shown, while c stays only scheduled.
        assertEquals(2, notifications().size());
        // The tap intent carries the identifier extra, the same extra that alarmFor reads from
        // each alarm's intent.
        assertEquals("a", shadowOf(a.contentIntent).getSavedIntent().getStringExtra("identifier"));

        // Removing a must cancel its alarm and its notification and drop it from the stored
        // identifier set, leaving b and c in place.
        unity.OnRemoveLocalPush("a");
        assertNull(alarmFor("a"));
        assertNotNull(alarmFor("b"));
        assertNotNull(alarmFor("c"));
        assertNull(notifications().getNotification("a".hashCode()));
        assertNotNull(notifications().getNotification("b".hashCode()));
        SharedPreferences saved = game.getSharedPreferences("sdk_notification_prefs", 0);
        assertEquals(Set.of("b", "c"), saved.getStringSet("notification_identifiers", null));

        unity.OnRemoveAllLocalPush();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, notifications().size());
        // Removing all must delete the stored key itself, not just empty the set.
        assertFalse(saved.contains("notification_identifiers"));
    }

    /**
     * Returns the queued alarm whose pending intent carries this identifier, or null when none
     * does.
     */
    private ScheduledAlarm alarmFor(String id) {
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (id.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("identifier"))) return a;
        }
        return null;
    }

    @Test
    public void schedulingWhileDisabledAndEnablingWhenEnabledReportTheirOutcome() throws Exception {
        startUnity(false);
        List<String> outcomes = new ArrayList<>();
        // With notifications off, scheduling must report false through its callback, and enabling
        // once they are on must report true. The list is checked on the next line, so both
        // callbacks must run synchronously, in that order.
        SDKNotificationManager.INSTANCE.sdkAddLocalPushCountdownOnce(game, "off", "T", "S", "B", 5,
                (ok, message) -> { outcomes.add("add " + ok); return Unit.INSTANCE; });
        notifications().setNotificationsEnabled(true);
        SDKNotificationManager.INSTANCE.sdkEnableNotification(game, (ok, message) -> { outcomes.add("enable " + ok); return Unit.INSTANCE; });
        assertEquals(List.of("add false", "enable true"), outcomes);
    }
}
