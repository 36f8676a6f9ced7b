/*
 * Turns a broadcast into a posted notification. onReceive reads the title, subtitle, message and
 * identifier extras, fills defaults for any that are missing, and passes them to showNotification.
 * getNotification builds the notification after calling getContentIntent, which also registers the
 * high-importance channel the builder refers to, so the channel exists before anything is posted.
 * The identifier sets both the notification id and the PendingIntent request code, so broadcasts
 * with the same identifier replace each other rather than stacking.
 */
package vn.garritia.sdk.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import vn.garritia.sdk.R

class SDKNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        intent ?: return

        // Each extra falls back on its own, so a broadcast with no extras still gives a
        // notification with the default title, message and identifier and an empty subtitle.
        val title = intent.getStringExtra("title") ?: "Thông báo"
        val subTitle = intent.getStringExtra("sub_title") ?: ""
        val message = intent.getStringExtra("message") ?: "Nội dung thông báo"
        val identifier = intent.getStringExtra("identifier") ?: "default_identifier"

        showNotification(context, title, message, identifier, subTitle)
    }

    private fun showNotification(context: Context, title: String, message: String, identifier: String, subTitle: String) {
        val notificationManager = NotificationManagerCompat.from(context)
        val notification = getNotification(context, title, message, identifier, subTitle)
        // Equal identifiers give equal ids, so a later notification replaces an earlier one with
        // the same identifier. An empty identifier instead uses the current time truncated to Int,
        // which gives each call its own slot.
        val notificationId = if (identifier.isNotEmpty()) identifier.hashCode() else System.currentTimeMillis().toInt()
        notificationManager.notify(notificationId, notification)
    }

    private fun getNotification(
        context: Context,
        title: String,
        message: String,
        identifier: String,
        subTitle: String
    ): android.app.Notification {
        val channelId = "sdk_notification_channel"
        // This call must come before the builder because it also creates the channel that
        // channelId names. Creating a channel that already exists with the same id is allowed by
        // NotificationManager and updates it in place.
        val contentIntent = getContentIntent(context, channelId, identifier)
        // Looks up the icon by name in the host app's resources. getIdentifier returns 0 when no
        // such drawable exists, and that 0 selects the SDK's bundled ic_notification below.
        val iconId = getIconResId(context, "ic_notification", "drawable")

        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(if (iconId != 0) iconId else R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setSubText(subTitle)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
    }

    private fun getIconResId(
        context: Context,
        resourceName: String,
        resourceType: String
    ): Int {
        val packageManager = context.packageManager
        val appResources = packageManager.getResourcesForApplication(context.packageName)
        return appResources.getIdentifier(
            resourceName,
            resourceType,
            context.packageName
        )
    }

    private fun getContentIntent(
        context: Context,
        channelId: String,
        identifier: String
    ): PendingIntent {
        val channel = NotificationChannel(
            channelId,
            "SDK Notifications",
            NotificationManager.IMPORTANCE_HIGH
        )
        channel.description = "Kênh dùng cho thông báo SDK nội bộ"
        val notificationManager = context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        notificationManager.createNotificationChannel(channel)

        // The launch intent reopens the app's launcher activity and carries a marker extra plus
        // the identifier, so the app can tell it was opened from a notification and from which
        // one.
        val notificationIntent =
            context.packageManager.getLaunchIntentForPackage(context.packageName).apply {
                this?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                this?.putExtra("from_notification", true)
                this?.putExtra("identifier", identifier)
            }

        // One request code per identifier, so each notification keeps its own PendingIntent and
        // FLAG_UPDATE_CURRENT only rewrites the extras of the same identifier.
        return PendingIntent.getActivity(
            context,
            identifier.hashCode(),
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun getBitmapFromResource(context: Context, drawableId: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, drawableId)
        return if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else {
            val bitmap = Bitmap.createBitmap(
                drawable?.intrinsicWidth ?: 1,
                drawable?.intrinsicHeight ?: 1,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable?.setBounds(0, 0, canvas.width, canvas.height)
            drawable?.draw(canvas)
            bitmap
        }
    }
}
