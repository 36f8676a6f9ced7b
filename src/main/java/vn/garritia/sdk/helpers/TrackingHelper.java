/*
 * Sends analytics events to several places. Every logEvent posts to the SDK's own tracking API,
 * and, unless it is marked local, also to AppsFlyer and Firebase Analytics. Each third party is
 * gated by a "true"/"false" flag string read from preferences. The constructor reads the flags and
 * starts AppsFlyer, whose conversion callback saves the install status, media source and campaign
 * to preferences. logEvent uses the mode and client ID last passed to setMode, and
 * updateConfigMode re-reads the flags. Facebook logging is held off by a fixed "false" flag.
 */
package vn.garritia.sdk.helpers;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.Objects;

import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.remote.track.TrackingEventRequest;
import vn.garritia.sdk.data.remote.track.TrackingService;

public class TrackingHelper {
    private final String TAG = "VIHUB";

    String clientId;
    String allowAppsFlyer, allowFirebase, allowFacebook;
    VS.SdkMode sdkMode;

    PreferenceUtils prefs;

    private final Application mApplication;
    private AppEventsLogger fbLogger;

    public TrackingHelper(Application application, String afKey, boolean isDebug) {
        prefs = VS.Companion.getInstance().getPref();

        this.allowAppsFlyer = prefs.getString("tracking_appsflyer");
        this.allowFirebase = prefs.getString("tracking_firebase_analytics");
        // Fixed to "false", so fbLogEvent, fbLogPurchase and initFacebookTracking all return
        // early.
        this.allowFacebook = "false";

        this.mApplication = application;
        // AppsFlyer is started once, here, with the flag just read. A later updateConfigMode
        // changes event gating but never starts AppsFlyer.
        iniAppsFlyerTracking(afKey, isDebug);
    }

    private void afLogEvent(String eventName, Map<String, Object> params) {
        if (mApplication == null) return;
        // Only the exact string "true" lets an event through.
        if (!allowAppsFlyer.equals("true")) return;

        AppsFlyerLib.getInstance().logEvent(mApplication, eventName, params);
    }

    @SuppressLint("MissingPermission")
    private void faLogEvent(String eventName, Map<String, Object> params) {
        if (mApplication == null) return;
        // The constant is on the left, so a missing preference just disables Firebase.
        if (!"true".equals(allowFirebase)) return;

        // Skips when no FirebaseApp has been initialized in this process.
        if (FirebaseApp.getApps(mApplication).isEmpty()) return;

        Bundle bundle = mapToBundle(params);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mApplication);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    private void fbLogEvent(String eventName, Bundle params) {
        if (allowFacebook.equals("false")) return;

        fbLogger.logEvent(eventName, params);
    }

    private void fbLogPurchase(String currency, long price, Bundle params) {
        if (allowFacebook.equals("false")) return;

        // The price is a whole number turned into a BigDecimal. The currency must be an ISO 4217
        // code, or Currency.getInstance throws IllegalArgumentException.
        fbLogger.logPurchase(
                BigDecimal.valueOf(price),
                Currency.getInstance(currency),
                params
        );
    }

    private void iniAppsFlyerTracking(String afKey, boolean isDebug) {
        // Here only "false" blocks start-up, while afLogEvent needs "true". An unset or other
        // value still starts AppsFlyer but sends no events through afLogEvent.
        if (allowAppsFlyer.equals("false") || afKey.isEmpty() || mApplication == null) return;

        AppsFlyerLib.getInstance().setDebugLog(isDebug);
        AppsFlyerLib.getInstance().init(afKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                try {
                    PreferenceUtils pref = VS.Companion.getInstance().getPref();

                    String status;
                    String campaign = "";
                    String mediaSource = "";

                    // requireNonNull throws when af_status is absent. The catch then logs it, and
                    // nothing is saved.
                    status = Objects.requireNonNull(conversionData.get("af_status")).toString();
                    pref.saveString("key_af_status", status);

                    if (status.equals("Organic")) {
                        // Organic installs remove any earlier media source and campaign, so old
                        // paid attribution is not kept.
                        pref.remove("key_media_source");
                        pref.remove("key_campaign");

                    } else {
                        mediaSource = Objects.requireNonNull(conversionData.get("media_source")).toString();
                        // Both keys are required. If either is missing, the status is already
                        // saved but neither source nor campaign is written.
                        campaign = Objects.requireNonNull(conversionData.get("campaign")).toString();

                        pref.saveString("key_media_source", mediaSource);
                        pref.saveString("key_campaign", campaign);

                        Log.i(TAG, "AF Status::" + status + "::MediaSource::" + mediaSource + "::Campaign::" + campaign);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onConversionDataSuccess ERR::" + e.getMessage());
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.e(TAG, "Error onConversionDataFail::" + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                // Log all attribution data
                for (String key : attributionData.keySet()) {
                    Log.d(TAG, "ATB::" + key + " = " + attributionData.get(key));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.e(TAG, "Attribution Error: " + errorMessage);
            }
        }, mApplication);
        // start follows init so the conversion listener registered above is active.
        AppsFlyerLib.getInstance().start(mApplication);

        // Deep-link results are only logged; nothing is stored or opened.
        AppsFlyerLib.getInstance().subscribeForDeepLink(deepLinkResult -> {
            DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
            Log.i(TAG, "DeepLinking::" + dlStatus);

            if (dlStatus == DeepLinkResult.Status.FOUND) {
                Log.d(TAG, "Deep link found");
                DeepLink deepLink = deepLinkResult.getDeepLink();
                try {
                    Log.d(TAG, "The DeepLink data is: " + deepLink.toString());
                } catch (Exception e) {
                    Log.d(TAG, "DeepLink data came back null");
                }

            } else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
                Log.d(TAG, "Deep link not found");

            } else {
                // Deep link with error
                Log.d(TAG, "There was an error getting Deep Link data: " + deepLinkResult.getError().toString());
            }
        });
    }

    private void initFacebookTracking() {
        if (allowFacebook.equals("false") || mApplication == null) return;

        FacebookSdk.fullyInitialize();
        AppEventsLogger.activateApp(mApplication);
        fbLogger = AppEventsLogger.newLogger(mApplication);
    }

    private Bundle mapToBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();

        // Values are converted by runtime type. For example, {"level": 5, "score": 2.5, "tags": a
        // list} becomes putInt, putDouble, and putString of the list's toString(). Null values are
        // dropped, and types not listed, such as Short, become strings.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value != null) {
                bundle.putString(key, value.toString());
            }
        }

        return bundle;
    }

    public void logEvent(String eventName, Map<String, Object> params, boolean isLocalOnly) {
        // clientId is whatever setMode last set, and null if setMode has not been called.
        TrackingEventRequest request = new TrackingEventRequest(clientId, eventName, params);

        // The token is read on each call, so the latest stored login token is sent.
        String bearerToken = prefs.getString("access_token");

        // The request runs on the io scheduler, off the calling thread. Completion is ignored, and
        // errors are only logged; they don't stop the third-party logging below.
        TrackingService.INSTANCE.createTrackingApi(sdkMode)
                .trackEvent("Bearer " + bearerToken, request)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> {

                        },
                        throwable -> Log.e("Tracking", "trackEvent error", throwable)
                );

        // Local-only events still reach the SDK's own API but skip AppsFlyer and Firebase.
        if (isLocalOnly) return;

        afLogEvent(eventName, params);
        faLogEvent(eventName, params);
    }

    public void setMode(VS.SdkMode sdkMode, String clientId) {
        // A null argument keeps the previous value, so the mode and the client ID can be updated
        // separately.
        if (sdkMode != null) this.sdkMode = sdkMode;

        if (clientId != null)
            this.clientId = clientId;
    }

    public void updateConfigMode() {
        // Re-reads only the AppsFlyer and Firebase flags; the Facebook flag is left as it is.
        this.allowAppsFlyer = prefs.getString("tracking_appsflyer");
        this.allowFirebase = prefs.getString("tracking_firebase_analytics");
    }
}
