// Stand-in for OneSignal 4.x (player-model API): keeps the context, app id, log levels, language,
// external user id and notification handlers it is given, and logs them. Once both a context and an
// app id are given the device has a player id, a random UUID made once per process. No notification
// arrives by itself; tests hand one to the kept handlers.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class OneSignal {
    private static final String TAG = "OneSignal";
    private static final String PLAYER_ID = UUID.randomUUID().toString();

    public enum LOG_LEVEL { NONE, VERBOSE }

    public static volatile LOG_LEVEL logLevel;
    public static volatile LOG_LEVEL visualLogLevel;
    public static volatile Context context;
    public static volatile String appId;
    public static volatile String language;
    public static volatile String externalUserId;
    public static volatile OSNotificationWillShowInForegroundHandler notificationWillShowInForegroundHandler;
    public static volatile OSNotificationOpenedHandler notificationOpenedHandler;

    private OneSignal() {
    }

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLogLevel) {
        OneSignal.logLevel = logLevel;
        OneSignal.visualLogLevel = visualLogLevel;
        Log.i(TAG, "log level " + logLevel + ", visual " + visualLogLevel);
    }

    public static void initWithContext(Context context) {
        OneSignal.context = context;
        Log.i(TAG, "init with " + context.getPackageName());
    }

    public static void setAppId(String appId) {
        OneSignal.appId = appId;
        Log.i(TAG, "app id " + appId);
    }

    public static void setLanguage(String language) {
        OneSignal.language = language;
        Log.i(TAG, "language " + language);
    }

    public static void setExternalUserId(String externalUserId) {
        OneSignal.externalUserId = externalUserId;
        Log.i(TAG, "external user id " + externalUserId);
    }

    /** Null until both a context and an app id have been given. */
    public static OSDeviceState getDeviceState() {
        return context != null && appId != null ? new OSDeviceState(PLAYER_ID) : null;
    }

    public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler) {
        notificationWillShowInForegroundHandler = handler;
        Log.i(TAG, "foreground handler set");
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
        Log.i(TAG, "opened handler set");
    }

    public interface OSNotificationWillShowInForegroundHandler {
        void notificationWillShowInForeground(OSNotificationReceivedEvent event);
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public static final class OSDeviceState {
        private final String userId;

        OSDeviceState(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    public static final class OSNotification {
        public final String title;
        public final String body;

        public OSNotification(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }

    /** A notification about to show while the app is in the foreground; complete() says what to show. */
    public static final class OSNotificationReceivedEvent {
        private final OSNotification notification;
        public volatile boolean completed;
        public volatile OSNotification shown;

        public OSNotificationReceivedEvent(OSNotification notification) {
            this.notification = notification;
        }

        public OSNotification getNotification() {
            return notification;
        }

        /** A null notification means nothing is shown. */
        public void complete(OSNotification notification) {
            completed = true;
            shown = notification;
        }
    }

    public static final class OSNotificationAction {
        /** Null when the notification itself was tapped rather than one of its buttons. */
        public final String actionId;

        public OSNotificationAction(String actionId) {
            this.actionId = actionId;
        }
    }

    public static final class OSNotificationOpenedResult {
        private final OSNotification notification;
        private final OSNotificationAction action;

        public OSNotificationOpenedResult(OSNotification notification, OSNotificationAction action) {
            this.notification = notification;
            this.action = action;
        }

        public OSNotification getNotification() {
            return notification;
        }

        public OSNotificationAction getAction() {
            return action;
        }
    }
}
