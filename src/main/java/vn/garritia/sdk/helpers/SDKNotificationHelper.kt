/*
 * Posts high-priority notifications on a single SDK channel, and showNotification makes sure that
 * channel is registered before it builds and posts each notification.
 */
package vn.garritia.sdk.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object SDKNotificationHelper {
    private const val CHANNEL_ID = "sdk_channel"
    private const val CHANNEL_NAME = "SDK Notifications"

    /**
     * Registering a channel id that already exists does nothing on Android, so this can run on
     * every call.
     */
    private fun createChannelIfNeeded(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH
        )
        val manager = context.getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(channel)
    }

    fun showNotification(context: Context, title: String, body: String, subTitle: String?) {
        val notificationManager = NotificationManagerCompat.from(context)

        createChannelIfNeeded(context)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setSubText(subTitle ?: "")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        // The id is the current time in milliseconds cut to an Int. Calls in different
        // milliseconds get different ids, so they post separate notifications instead of replacing
        // one another.
        notificationManager.notify(
            System.currentTimeMillis().toInt(),
            notification
        )
    }
}
