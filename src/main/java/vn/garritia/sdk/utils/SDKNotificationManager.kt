/*
 * Schedules, tracks and cancels local notifications with AlarmManager, and checks or requests
 * permission to post them. Every sdkAddLocalPush method first checks that notifications are
 * enabled. It then records the identifier in a private SharedPreferences string set and passes a
 * trigger time and an optional repeat interval to scheduleNotification, which arms a broadcast to
 * SDKNotificationReceiver. Each alarm's PendingIntent uses identifier.hashCode() as its request
 * code, so the remove methods can rebuild the same PendingIntent to cancel it. Public methods
 * catch exceptions and, where they take a completion, report (success, error message) through it
 * instead of throwing.
 */
package vn.garritia.sdk.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import java.util.Calendar
import java.util.Date
import vn.garritia.sdk.R
import vn.garritia.sdk.ui.account.activity.CustomConfirmActivity

/**
 * Holds no state in memory; the only shared state is the identifier set in SharedPreferences,
 * which is read and written by every schedule and remove call.
 */
object SDKNotificationManager {

    private const val PREFS_NAME = "sdk_notification_prefs"
    /**
     * Key of the string set that holds the identifier of each push scheduled and not yet removed;
     * sdkRemoveAllLocalPush relies on it to find what to cancel.
     */
    private const val KEY_IDENTIFIERS = "notification_identifiers"

    fun sdkRemoveLocalPush(
        context: Context,
        identifier: String,
        completion: ((Boolean, String?) -> Unit)? = null
    ) {
        try {
            val intent = Intent(context, SDKNotificationReceiver::class.java)
            // Only the component and request code have to match the PendingIntent armed by
            // scheduleNotification, because PendingIntent matching ignores extras. This bare
            // intent therefore resolves to the same PendingIntent, and the cancel on the
            // AlarmManager hits the scheduled alarm.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                identifier.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            intent.putExtra("from_notification", true)
            intent.putExtra("identifier", identifier)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)

            val notificationManager = NotificationManagerCompat.from(context)
            // Also removes a notification already on screen, provided it was posted with the same
            // hashCode-based id.
            notificationManager.cancel(identifier.hashCode()) // Mã thông báo cần hủy
            // The stored identifier is dropped even if no alarm existed, so removing an unknown
            // identifier still reports success.
            removeIdentifier(context, identifier)
            completion?.invoke(true, null)
        } catch (e: Exception) {
            e.printStackTrace()
            completion?.invoke(false, e.localizedMessage ?: "Unknown error")
        }
    }

    @SuppressLint("UseKtx")
    fun sdkRemoveAllLocalPush(context: Context, completion: ((Boolean, String?) -> Unit)? = null) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val identifiers = prefs.getStringSet(KEY_IDENTIFIERS, emptySet())
            // No completion is passed, so a failure for one identifier is only printed and the
            // loop goes on; the outer completion still reports true.
            identifiers?.forEach { identifier ->
                sdkRemoveLocalPush(context, identifier)
            }
            // Clear saved identifiers
            prefs.edit().remove(KEY_IDENTIFIERS).apply()
            completion?.invoke(true, null)
        } catch (e: Exception) {
            e.printStackTrace()
            completion?.invoke(false, e.localizedMessage ?: "Unknown error")
        }
    }

    @SuppressLint("UseKtx")
    private fun removeIdentifier(context: Context, identifier: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The set returned by getStringSet is copied before editing, and a fresh set is written
        // back; the returned instance itself is not modified.
        val identifiers = prefs.getStringSet(KEY_IDENTIFIERS, mutableSetOf())?.toMutableSet() ?: return
        identifiers.remove(identifier)
        prefs.edit().putStringSet(KEY_IDENTIFIERS, identifiers).apply()
    }

    @SuppressLint("UseKtx")
    private fun saveIdentifier(context: Context, identifier: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key starts a new set. Adding an identifier that is already present changes
        // nothing, so rescheduling the same identifier keeps one entry.
        val identifiers = prefs.getStringSet(KEY_IDENTIFIERS, mutableSetOf())?.toMutableSet()
            ?: mutableSetOf()
        identifiers.add(identifier)
        prefs.edit().putStringSet(KEY_IDENTIFIERS, identifiers).apply()
    }

    /**
     * Arms one alarm per identifier. Because FLAG_UPDATE_CURRENT is used with the same request
     * code, calling again with an identifier replaces the earlier alarm's extras and timing rather
     * than adding a second alarm.
     */
    private fun scheduleNotification(
        context: Context,
        identifier: String,
        title: String,
        subTitle: String = "",
        message: String,
        timeInMillis: Long,
        isRepeating: Boolean,
        intervalMillis: Long = 0L,
        isAbsoluteTime: Boolean = false // Hỗ trợ lịch cố định
    ) {
        val intent = Intent(context, SDKNotificationReceiver::class.java).apply {
            putExtra("title", title)
            putExtra("message", message)
            putExtra("identifier", identifier)
            putExtra("sub_title", subTitle)
            putExtra("from_notification", true)
        }

        // Request code identifier.hashCode() is the key that sdkRemoveLocalPush rebuilds; the
        // removal path needs the identifier alone, not the title or message.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            identifier.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // With isAbsoluteTime false, timeInMillis is read as a count of seconds. For example, 90
        // gives a trigger of now + 90,000 ms. With isAbsoluteTime true, it is an epoch-millisecond
        // wall-clock time.
        val triggerTime = if (isAbsoluteTime) {
            timeInMillis // Lịch cố định
        } else {
            System.currentTimeMillis() + (timeInMillis * 1000) // Countdown theo giây
        }

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // A repeat is only armed when the interval is positive; isRepeating with an interval of 0
        // falls through to a single alarm. RTC_WAKEUP uses wall-clock time and wakes the device.
        if (isRepeating && intervalMillis > 0) {
            // Sử dụng setRepeating cho lịch lặp lại
            alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                triggerTime,
                intervalMillis,
                pendingIntent
            )
        } else {
            // Sử dụng set cho lịch một lần
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
        }
    }

    fun sdkAddLocalPushCountdownOnce(
        context: Context,
        identifier: String,
        title: String,
        subTitle: String = "",
        body: String,
        seconds: Long,
        completion: ((Boolean, String?) -> Unit)? = null
    ) {
        // When notifications are disabled, this returns without scheduling and reports false to
        // completion. The same early return is used by every sdkAddLocalPush method.
        if (!sdkAreNotificationEnabled(context)) {
            completion?.invoke(false, "Notifications are disabled")
            return
        }

        try {
            // The identifier is saved before scheduling, so if scheduling throws, the identifier
            // stays in the set even though completion reports false.
            saveIdentifier(context, identifier)
            scheduleNotification(
                context = context,
                identifier = identifier,
                title = title,
                subTitle = subTitle,
                message = body,
                timeInMillis = seconds,
                isRepeating = false
            )
            completion?.invoke(true, null)
        } catch (e: Exception) {
            e.printStackTrace()
            completion?.invoke(false, e.localizedMessage ?: "Unknown error")
        }
    }

    fun sdkAddLocalPushCountdownRepeat(
        context: Context,
        identifier: String,
        title: String,
        subTitle: String = "",
        body: String,
        seconds: Long,
        completion: ((Boolean, String?) -> Unit)? = null
    ) {
        if (!sdkAreNotificationEnabled(context)) {
            completion?.invoke(false, "Notifications are disabled")
            return
        }
        try {
            saveIdentifier(context, identifier)
            scheduleNotification(
                context = context,
                subTitle = subTitle,
                identifier = identifier,
                title = title,
                message = body,
                timeInMillis = seconds,
                isRepeating = true,
                intervalMillis = seconds * 1000
            )
            completion?.invoke(true, null)
        } catch (e: Exception) {
            e.printStackTrace()
            completion?.invoke(false, e.localizedMessage ?: "Unknown error")
        }
    }

    fun sdkAddLocalPushTimingOnce(
        context: Context,
        identifier: String,
        title: String,
        subTitle: String = "",
        message: String,
        year: Int,
        month: Int,
        date: Int,
        hour: Int,
        minute: Int,
        second: Int = 0,
        completion: ((Boolean, String?) -> Unit)? = null
    ) {
        if (!sdkAreNotificationEnabled(context)) {
            completion?.invoke(false, "Notifications are disabled")
            return
        }
        try {
            // Fields not set here, including milliseconds, keep the current time's values. The
            // month is zero-based, so 0 means January.
            val calendar = Calendar.getInstance().apply {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month) // Tháng bắt đầu từ 0
                set(Calendar.DAY_OF_MONTH, date)
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, second)
            }
            // A past moment is moved exactly one year ahead. For example, a time one hour ago
            // becomes the same clock time on the same date next year. It is never rejected.
            if (calendar.timeInMillis < System.currentTimeMillis()) {
                calendar.add(Calendar.YEAR, 1) // Nếu thời gian đã qua, đặt cho năm sau
            }
            saveIdentifier(context, identifier)
            scheduleNotification(
                context = context,
                identifier = identifier,
                title = title,
                subTitle = subTitle,
                message = message,
                timeInMillis = calendar.timeInMillis,
                isRepeating = false,
                isAbsoluteTime = true
            )
            completion?.invoke(true, null)
        } catch (e: Exception) {
            e.printStackTrace()
            completion?.invoke(false, e.localizedMessage ?: "Unknown error")
        }
    }

    fun sdkAddLocalPushTimingOnce(
        context: Context,
        identifier: String,
        title: String,
        subTitle: String = "",
        message: String,
        date: Date,
        completion: ((Boolean, String?) -> Unit)? = null
    ) {
        if (!sdkAreNotificationEnabled(context)) {
            completion?.invoke(false, "Notifications are disabled")
            return
        }
        try {
            // Takes the Date's instant as is, then applies the same one-year push forward as the
            // field-based overload when that instant is already past.
            val calendar = Calendar.getInstance().apply {
                time = date
            }
            if (calendar.timeInMillis < System.currentTimeMillis()) {
                calendar.add(Calendar.YEAR, 1) // Nếu thời gian đã qua, đặt cho năm sau
            }
            saveIdentifier(context, identifier)
            scheduleNotification(
                context = context,
                identifier = identifier,
                title = title,
                subTitle = subTitle,
                message = message,
                timeInMillis = calendar.timeInMillis,
                isRepeating = false,
                isAbsoluteTime = true
            )
            completion?.invoke(true, null)
        } catch (e: Exception) {
            e.printStackTrace()
            completion?.invoke(false, e.localizedMessage ?: "Unknown error")
        }
    }

    fun sdkAddLocalPushTimingRepeatDay(
        context: Context,
        identifier: String,
        title: String,
        subTitle: String = "",
        message: String,
        hour: Int,
        minute: Int,
        second: Int = 0,
        completion: ((Boolean, String?) -> Unit)? = null
    ) {
        if (!sdkAreNotificationEnabled(context)) {
            completion?.invoke(false, "Notifications are disabled")
            return
        }
        try {
            // Starts from today's date at hour:minute:second. For example, 08:00 requested at
            // 09:30 is already past and moves to 08:00 tomorrow.
            val calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, second)
            }
            if (calendar.timeInMillis < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1) // Nếu thời gian đã qua, đặt cho ngày mai
            }
            saveIdentifier(context, identifier)
            scheduleNotification(
                context = context,
                identifier = identifier,
                title = title,
                subTitle = subTitle,
                message = message,
                timeInMillis = calendar.timeInMillis,
                isRepeating = true,
                intervalMillis = 24 * 60 * 60 * 1000L, // 24 giờ
                isAbsoluteTime = true
            )
            completion?.invoke(true, null)
        } catch (e: Exception) {
            e.printStackTrace()
            completion?.invoke(false, e.localizedMessage ?: "Unknown error")
        }
    }

    fun sdkAddLocalPushTimingRepeatMonth(
        context: Context,
        identifier: String,
        title: String,
        subTitle: String = "",
        message: String,
        week: Int?, // Tuần trong tháng (có thể null)
        weekDay: Int?,// Ngày trong tuần (có thể null)
        dayOfMonth: Int?, // Ngày trong tháng (có thể null)
        hour: Int,
        minute: Int = 0,
        second: Int = 0,
        completion: ((Boolean, String?) -> Unit)? = null
    ) {
        if (!sdkAreNotificationEnabled(context)) {
            completion?.invoke(false, "Notifications are disabled")
            return
        }
        try {
            // Chooses the day in order of priority: dayOfMonth wins when set; otherwise week plus
            // weekDay are used together; with neither, the current moment is used unchanged.
            val calendar = if (dayOfMonth != null) {
                Calendar.getInstance().apply {
                    set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    set(Calendar.HOUR_OF_DAY, hour)
                    set(Calendar.MINUTE, minute)
                    set(Calendar.SECOND, second)
                }
            } else if (week != null && weekDay != null) {
                Calendar.getInstance().apply {
                    set(Calendar.WEEK_OF_MONTH, week)
                    set(Calendar.DAY_OF_WEEK, weekDay)
                    set(Calendar.HOUR_OF_DAY, hour)
                    set(Calendar.MINUTE, minute)
                    set(Calendar.SECOND, second)
                }
            } else {
                Calendar.getInstance()
            }
            Log.i("VIHUB", "calendar repeat month: $calendar")
            // After adding a month, WEEK_OF_MONTH and DAY_OF_WEEK are set again for the week-based
            // case, so the result is the requested week and weekday of the next month rather than
            // the same date shifted by a month.
            if (calendar.timeInMillis < System.currentTimeMillis()) {
                calendar.add(Calendar.MONTH, 1) // Nếu thời gian đã qua, đặt cho tháng sau
                if (dayOfMonth == null && week != null && weekDay != null) {
                    calendar.set(Calendar.WEEK_OF_MONTH, week)
                    calendar.set(Calendar.DAY_OF_WEEK, weekDay)
                }
            }
            saveIdentifier(context, identifier)
            scheduleNotification(
                context = context,
                identifier = identifier,
                title = title,
                subTitle = subTitle,
                message = message,
                timeInMillis = calendar.timeInMillis,
                isRepeating = true,
                intervalMillis = 30 * 24 * 60 * 60 * 1000L, // Gần đúng 30 ngày
                isAbsoluteTime = true
            )
            completion?.invoke(true, null)
        } catch (e: Exception) {
            e.printStackTrace()
            completion?.invoke(false, e.localizedMessage ?: "Unknown error")
        }
    }

    fun sdkAddLocalPushTimingRepeatWeek(
        context: Context,
        identifier: String,
        title: String,
        subTitle: String = "",
        message: String,
        weekday: Int, // 1 = Chủ nhật, 2 = Thứ 2, ..., 7 = Thứ 7
        hour: Int,
        minute: Int,
        second: Int = 0,
        completion: ((Boolean, String?) -> Unit)? = null
    ) {
        if (!sdkAreNotificationEnabled(context)) {
            completion?.invoke(false, "Notifications are disabled")
            return
        }
        try {
            // DAY_OF_WEEK is set within the current week. For example, weekday 2 requested on a
            // Thursday gives this week's Monday, which is past, so the next check moves it on by
            // one week.
            val calendar = Calendar.getInstance().apply {
                set(Calendar.DAY_OF_WEEK, weekday)
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, second)
            }
            Log.i("VIHUB", "calendar repeat week: $calendar")
            if (calendar.timeInMillis < System.currentTimeMillis()) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1) // Nếu thời gian đã qua, đặt cho tuần sau
            }
            saveIdentifier(context, identifier)
            scheduleNotification(
                context = context,
                identifier = identifier,
                title = title,
                subTitle = subTitle,
                message = message,
                timeInMillis = calendar.timeInMillis,
                isRepeating = true,
                intervalMillis = 7 * 24 * 60 * 60 * 1000L, // 7 ngày
                isAbsoluteTime = true
            )
            completion?.invoke(true, null)
        } catch (e: Exception) {
            e.printStackTrace()
            completion?.invoke(false, e.localizedMessage ?: "Unknown error")
        }
    }

    fun sdkAreNotificationEnabled(
        context: Context,
        completion: ((Boolean, String?) -> Unit)? = null
    ): Boolean {
        // The return value carries the enabled state, while completion only reports whether the
        // check ran. Disabled notifications therefore still give completion(true, null) and a
        // return of false. A thrown check returns false.
        return try {
            val notificationManager = NotificationManagerCompat.from(context)
            val isEnabled = notificationManager.areNotificationsEnabled()
            completion?.invoke(true, null)
            isEnabled
        } catch (e: Exception) {
            e.printStackTrace()
            completion?.invoke(false, e.localizedMessage ?: "Unknown error")
            false
        }
    }

    fun sdkEnableNotification(
        activity: Activity,
        completion: ((Boolean, String?) -> Unit)? = null
    ) {
        try {
            val isEnabled = sdkAreNotificationEnabled(activity)
            // Already enabled reports true to completion and asks for nothing.
            if (isEnabled) {
                completion?.invoke(true, null)
                return
            }
            // Below Android 13 there is no runtime POST_NOTIFICATIONS permission, so nothing is
            // requested there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val permissionState = activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    // When a rationale is due, the app name is filled into the string resource and
                    // CustomConfirmActivity is opened with it. In the other case this method only
                    // logs, and asks for nothing.
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        Log.i("VIHUB", "shouldShowRequestPermissionRationale")
                        val appName = activity.applicationInfo.loadLabel(activity.packageManager).toString()
                        val message = activity.getString(R.string.msg_request_notify_permission, appName)
                        val intent = Intent(activity, CustomConfirmActivity::class.java)
                        intent.putExtra("msg", message)
                        intent.putExtra("activity", "notifyPermission")
                        activity.startActivity(intent)
                    } else {
                        Log.i("VIHUB", "shouldShowRequestPermissionRationale 123")
                    }
                }
            }
            // Reached on every non-throwing path, so true means the flow ran, not that
            // notifications are now allowed.
            completion?.invoke(true, null)
        } catch (e: Exception) {
            e.printStackTrace()
            completion?.invoke(false, e.localizedMessage ?: "Unknown error")
        }
    }

    fun sdkInitRequestNotification(activity: Activity) {
        try {
            val isEnabled = sdkAreNotificationEnabled(activity)
            if (isEnabled) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val permissionState = activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                if (permissionState == PackageManager.PERMISSION_GRANTED) return
                // Asks directly only when no rationale is due, which is the first request or a
                // request after a permanent denial; in the rationale case it does nothing. The
                // result is delivered to the activity's onRequestPermissionsResult with request
                // code 9999.
                if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    Log.i("VIHUB", "shouldShowRequestPermissionRationale 123")
                    activity.requestPermissions(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        9999
                    )
                }
            }
        } catch (e: Exception) {
            // Has no completion, so any failure here is only printed.
            e.printStackTrace()
        }
    }

}
