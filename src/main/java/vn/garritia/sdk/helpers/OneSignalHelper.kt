/*
 * Sets up OneSignal push messaging and routes opened notifications back to the host through VS.
 * init starts an asynchronous Firebase token fetch, initializes OneSignal with the context and app
 * ID, and sets the push language. It then schedules a one-off user ID check and installs the
 * foreground and opened handlers, logging any setup exception instead of throwing it.
 */
package vn.garritia.sdk.helpers

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.onesignal.OneSignal
import java.util.Locale
import vn.garritia.sdk.VS

class OneSignalHelper {
    companion object {
        /**
         * Stays an empty string until the Firebase token task succeeds, and a failed task leaves
         * it unchanged.
         */
        private var FirebaseToken: String = ""

        private fun setOneSignalPushLanguage() {
            try {
                // Takes the first system locale's language code, with "en" used when it is null or
                // when reading it throws.
                val locale: Locale? = Resources.getSystem().configuration.locales.get(0)
                val deviceLang = locale?.language
                Log.d("VIHUB", "OneSignalHelper deviceLang::" + deviceLang)
                OneSignal.setLanguage(deviceLang ?: "en")
            } catch (e: java.lang.Exception) {
                OneSignal.setLanguage("en")
                e.printStackTrace()
                Log.e("VIHUB", "Error OneSignalHelper deviceLang::" + e.message)
            }

        }

        fun init(context: Context, onesignalAppId: String) {
            try {
                // Get FIREBASE TOKEN
                FirebaseMessaging.getInstance().token.addOnCompleteListener{ task ->
                    if (task.isSuccessful) {
                        FirebaseToken = task.result.toString()
                    }
                }

                // OneSignal Initialization
                OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
                OneSignal.initWithContext(context)
                OneSignal.setAppId(onesignalAppId)
                setOneSignalPushLanguage()

                // Detect if OneSignal was initialized successfully or not
                val handler = Handler(Looper.getMainLooper())
                // The check runs once on the main thread, 6000 ms after init, and only logs
                // whether OneSignal has assigned a user ID.
                val delayMillis = 6000L
                val runnable = Runnable {
                    val deviceState = OneSignal.getDeviceState()
                    if (deviceState != null && deviceState.userId != null) {
                        Log.d("VIHUB", "OneSignal UserID::" + deviceState.userId)
                    } else {
                        Log.w("VIHUB", "OneSignal UserID still null, will try again...")
                    }
                }
                handler.postDelayed(runnable, delayMillis)

                // Completing the event with the same notification lets it display while the app is
                // in the foreground.
                OneSignal.setNotificationWillShowInForegroundHandler { notificationReceivedEvent ->
                    notificationReceivedEvent.complete(notificationReceivedEvent.getNotification())
                }

                OneSignal.setNotificationOpenedHandler {
                    // This block gets called when the user reacts to a notification received
                    val strNotification = "{notification: ${Gson().toJson(it.notification)}, action: ${Gson().toJson(it.action)}}"
                    // This handler runs later, outside init's try block, so a missing
                    // handleResultListener on VS makes checkNotNull throw IllegalStateException at
                    // that point.
                    checkNotNull(VS.getInstance().handleResultListener).onActionComplete(
                        VS.REQUEST_OPEN_NOTIFY_ONESIGNAL,
                        VS.RESULT_OK,
                        strNotification
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("VIHUB", "Error OneSignalHelper::" + e.message)
            }
        }
    }
}
