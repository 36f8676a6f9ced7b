/*
 * Acts as the static entry point of a game SDK on Android. doInitialize builds the single VS
 * instance, keeps a weak reference to the host activity, picks a localized context, and starts the
 * settings, Firebase, tracking, notification and floating-widget helpers. Most do* methods in the
 * companion read that activity back through contextRef, hand the work to a helper class, and
 * report outcomes to the host through the shared handleResultListener, using the result codes
 * declared below. Translation, announcement, token and gift-code requests wait on the calling
 * thread through blockingGet. init(app) separately hooks every activity's lifecycle to start and
 * end return-logging sessions and to move the floating widgets onto the resumed activity.
 */
package vn.garritia.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.util.Date
import java.util.HashMap
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import vn.garritia.sdk.data.local.PreferenceUtils
import vn.garritia.sdk.data.model.AnnouncementResponse
import vn.garritia.sdk.data.model.GiftCodeRequest
import vn.garritia.sdk.data.model.GiftCodeResponse
import vn.garritia.sdk.data.model.TranslateResponse
import vn.garritia.sdk.data.model.account.SocialType
import vn.garritia.sdk.data.model.account.UserProfile
import vn.garritia.sdk.data.remote.ServiceUtils
import vn.garritia.sdk.data.remote.VSService
import vn.garritia.sdk.helpers.AccountLinkingHelper
import vn.garritia.sdk.helpers.DeviceUtils
import vn.garritia.sdk.helpers.ForceUpdateHelper
import vn.garritia.sdk.helpers.GoogleServiceHelper
import vn.garritia.sdk.helpers.LocaleHelper
import vn.garritia.sdk.helpers.PaymentConditionalHelper
import vn.garritia.sdk.helpers.ProductStoreHelper
import vn.garritia.sdk.helpers.ReturnLoggingHelper
import vn.garritia.sdk.helpers.TrackingHelper
import vn.garritia.sdk.helpers.VSDialogHelper
import vn.garritia.sdk.helpers.VSHelper
import vn.garritia.sdk.helpers.dialog.DialogHelper
import vn.garritia.sdk.ui.account.activity.AccountActivity
import vn.garritia.sdk.ui.account.activity.CustomConfirmActivity
import vn.garritia.sdk.ui.auth.activity.AuthContainerActivity
import vn.garritia.sdk.ui.payment.BillingService
import vn.garritia.sdk.ui.payment.CallbackManager
import vn.garritia.sdk.ui.payment.WebViewActivity
import vn.garritia.sdk.ui.widget.CustomToast
import vn.garritia.sdk.ui.widget.ProgressDialog
import vn.garritia.sdk.utils.EncryptUtils
import vn.garritia.sdk.utils.FloatingAgeManager
import vn.garritia.sdk.utils.FloatingAgeManagerSingleton
import vn.garritia.sdk.utils.FloatingBubbleManager
import vn.garritia.sdk.utils.FloatingBubbleManagerSingleton
import vn.garritia.sdk.utils.SDKNotificationManager
import vn.garritia.sdk.utils.ScreenshotShareUtils
import vn.garritia.sdk.utils.ShareUtils
import vn.garritia.sdk.utils.TrackingScreenName
import vn.garritia.sdk.utils.Utils

/**
 * Holds the application context, the activity given to doInitialize and a PreferenceUtils built
 * from the constructor's context argument. The constructor is private, so only doInitialize
 * creates an instance, and getInstance hands it out.
 */
class VS @Throws(IOException::class, GeneralSecurityException::class) private constructor(
    context: Context,
    activity: Activity,
) {
    val context: Context = context.applicationContext
    /**
     * This is the activity passed to doInitialize. It changes only when doInitialize builds a new
     * instance.
     */
    val activity: Activity = activity
    val pref: PreferenceUtils = PreferenceUtils(context)

    /**
     * Reads the companion's static listener on every access, so a later setResultListener call
     * also takes effect for code that goes through getInstance().
     */
    val handleResultListener: HandleResultListener?
        get() = VS.handleResultListener

    /**
     * doInitialize stores the chosen value by its enum name under the preference key "mode" and
     * passes it to TrackingHelper.setMode.
     */
    enum class SdkMode {
        DEV, STAG, PROD
    }

    /**
     * The single callback for finished actions. In this file resultCode is
     * REQUEST_OPEN_NOTIFY_ONESIGNAL, REQUEST_PAYMENT_SUCCESS, REQUEST_PAYMENT_FAILED or
     * DIALOG_CLOSED. data is a string built by the caller: a notification identifier, purchase
     * data, a failure reason, a restored product or a dialog request id.
     */
    interface HandleResultListener {
        fun onActionComplete(resultCode: Int, result: String, data: Any?)
    }

    companion object {
        const val TAG = "VIHUB"
        /**
         * Passed to startActivityForResult when profile opens AccountActivity. The result comes
         * back to the calling activity's onActivityResult, not to HandleResultListener.
         */
        private const val REQUEST_CODE_USER_PROFILE = 274

        /**
         * Result codes handed to HandleResultListener.onActionComplete so the host can tell which
         * action finished.
         */
        const val REQUEST_LOGIN_SUCCESS = 273
        const val REQUEST_PAYMENT_SUCCESS = 275
        const val REQUEST_PERMISSIONS = 278
        const val REQUEST_LOGOUT_SUCCESS = 276
        const val REQUEST_IAP_PACKAGES_SUCCESS = 277
        const val REQUEST_LINK_ACCOUNT_SUCCESS = 279
        const val REQUEST_UNLINK_ACCOUNT_SUCCESS = 280

        const val REQUEST_OPEN_NOTIFY_ONESIGNAL = 281
        const val REQUEST_FORCE_UPGRADE = 288
        const val REQUEST_PAYMENT_FAILED = 289
        const val DIALOG_CLOSED = 290

        const val CONSUMABLE = "CONSUMABLE"
        const val NON_CONSUMABLE = "NON_CONSUMABLE"
        const val SUBSCRIPTION = "SUBSCRIPTION"
        private const val IS_DEBUG_APPSFLYER = true

        /**
         * Every onActionComplete call in this file passes this string, including the
         * payment-failure calls, so hosts must branch on resultCode rather than on result.
         */
        const val RESULT_OK = "SUCCESS"

        const val FACEBOOK = "FACEBOOK"
        const val GOOGLE = "GOOGLE"
        const val GOOGLE_IN_APP = "GOOGLE_IN_APP"

        /**
         * This is lateinit. It is first set in doInitialize, or by getSettings, doGetProfile or
         * doLogout, and reading it before then throws UninitializedPropertyAccessException. The
         * helper is held only weakly and is replaced by a fresh VSHelper on many calls, so get()
         * may return null once the helper has been collected.
         */
        private lateinit var vsHelperRef: WeakReference<VSHelper?>
        /**
         * Created in doInitialize. Until then onSessionStart and onSessionEnd do nothing.
         */
        private var returnLogger: ReturnLoggingHelper? = null

        /**
         * Used only on the non-singleton branch of the warning-widget methods. While IS_SINGLETON
         * is true, FloatingAgeManagerSingleton is used instead.
         */
        var floatAgeManager: FloatingAgeManager? = null

        @SuppressLint("StaticFieldLeak")
        private var contextRef: WeakReference<Context>? = null

        @SuppressLint("StaticFieldLeak")
        private var localizedContext: Context? = null

        /**
         * Copied from doInitialize's showFloatButton. Only doTurnOnWidget checks it;
         * handleTurnOnWidget shows the bubble whatever its value.
         */
        private var showFloatingButtonInit: Boolean = true
        /**
         * Set by doInitialize. Each call to doInitialize replaces it with a new instance.
         */
        private var instance: VS? = null
        /**
         * Created by trackingAFSetting. doAFCustomTracking drops events while this is null.
         */
        var trackingHelper: TrackingHelper? = null

        /**
         * Stored by setAdvertisingID and returned by getAdID. Nothing else in this file reads it.
         */
        private var advertisingID: String? = null

        /**
         * Chooses between the shared singleton widget managers and per-call managers. It is
         * private and no code here reassigns it, so the singleton branches run.
         */
        private var IS_SINGLETON: Boolean = true

        /**
         * Used only when IS_SINGLETON is false. Otherwise FloatingBubbleManagerSingleton owns the
         * bubble.
         */
        var floatBubbleManager: FloatingBubbleManager? = null
        /**
         * Set by setResultListener, or filled with a printing default at the end of doInitialize
         * when the host has set none.
         */
        var handleResultListener: HandleResultListener? = null

        /**
         * Resolves a string through localizedContext so the text matches the chosen language.
         * Before a locale is set, this returns "" rather than throwing.
         */
        fun getStringResource(resourceId: Int): String {
            if (localizedContext!= null) {
                return localizedContext?.getString(resourceId).toString()
            } else {
                return "";
            }
        }

        /**
         * Same as above with one format argument, for example a pattern "Hello %s" with "Ann"
         * gives "Hello Ann". It returns "" before a locale is set.
         */
        fun getStringResource(resourceId: Int, params1: String): String {
            if (localizedContext!= null) {
                return localizedContext?.getString(resourceId, params1).toString()
            } else {
                return "";
            }
        }

        /**
         * Two-argument format variant. Like the others, it returns "" while localizedContext is
         * null.
         */
        fun getStringResource(resourceId: Int, params1: String, params2: String): String {
            if (localizedContext!= null) {
                return localizedContext?.getString(resourceId, params1, params2).toString()
            } else {
                return "";
            }
        }

        /**
         * Registers lifecycle callbacks for every activity of the app. Each call registers another
         * set, so calling it twice would run every session start, end and cleanup twice.
         */
        fun init(app: Application) {
            app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    Log.i(TAG, "Activity onActivityCreated")
                }

                // On any activity's destruction, clears the stored user info key and the
                // account-linking helper state, the same cleanup that onActivityStopped performs.
                override fun onActivityDestroyed(activity: Activity) {
                    Log.i(TAG, "Activity onActivityDestroyed")
                    Utils.removeUserInfoKey()
                    AccountLinkingHelper.onDestroy()
                }

                override fun onActivityPaused(activity: Activity) {
                    Log.i(TAG, "Activity onActivityPaused")
                }

                // Moves both singleton widget managers onto the activity that is now in front, so
                // the bubbles follow the foreground screen. Any exception from this step is logged
                // and swallowed so that resuming still completes.
                override fun onActivityResumed(activity: Activity) {
                    Log.i(TAG, "Activity onActivityResumed")
                    try {
                        FloatingBubbleManagerSingleton.getInstance().attachActivity(activity)
                        FloatingAgeManagerSingleton.getInstance().attachActivity(activity)
                    } catch (e: Exception) {
                        Log.e("Bubble", "Error reattaching bubble: ${e.message}")
                    }

                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                    Log.i(TAG, "Activity onActivitySaveInstanceState")
                }

                // Each activity start begins a return-logging session. Because Android starts a
                // new activity before stopping the old one, the session start for the new activity
                // runs before the session end for the previous one.
                override fun onActivityStarted(activity: Activity) {
                    Log.i(TAG, "Activity onActivityStarted")
                    onSessionStart()
                    if (activity.intent.getBooleanExtra(
                            "from_notification",
                            false
                        )
                    ) {
                        // getInstance throws RuntimeException if doInitialize has not run. The
                        // data is a plain string, not quoted JSON: identifier "promo1" gives
                        // "{identifier: promo1}", and a missing extra gives "{identifier: null}".
                        getInstance().handleResultListener?.onActionComplete(
                            REQUEST_OPEN_NOTIFY_ONESIGNAL,
                            RESULT_OK,
                            "{" + "identifier: " + activity.intent.getStringExtra("identifier") + "}"
                        )
                    }

                    // A new referrer client is built on every activity start and ended once set up.
                    // Response codes other than OK are ignored.
                    val referrerClient = InstallReferrerClient.newBuilder(activity).build()
                    referrerClient?.startConnection(object : InstallReferrerStateListener {
                        override fun onInstallReferrerSetupFinished(responseCode: Int) {
                            when (responseCode) {
                                InstallReferrerClient.InstallReferrerResponse.OK -> {
                                    try {
                                        val referrerDetails = referrerClient.installReferrer
                                        referrerDetails?.installReferrer
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            referrerClient.endConnection()
                        }

                        override fun onInstallReferrerServiceDisconnected() {
                        }
                    })
                }

                // Any activity stop ends the session and repeats the destroy cleanup, including
                // when the user only moves between two SDK screens.
                override fun onActivityStopped(activity: Activity) {
                    Log.i(TAG, "Activity onActivityStopped")
                    onSessionEnd()
                    Utils.removeUserInfoKey()
                    AccountLinkingHelper.onDestroy()
                }
            })
        }

        /**
         * Does nothing until doInitialize has created returnLogger.
         */
        fun onSessionStart() {
            returnLogger?.onSessionStart()
        }

        /**
         * Does nothing until doInitialize has created returnLogger.
         */
        fun onSessionEnd() {
            returnLogger?.onSessionEnd()
        }

        fun setAdvertisingID(advertisingID: String) {
            VS.advertisingID = advertisingID
        }

        fun getAdID(): String? {
            return VS.advertisingID
        }

        /**
         * Joins manufacturer and model with one space, so manufacturer "Acme" and model "X1" give
         * "Acme X1".
         */
        val deviceName: String
            get() = (Build.MANUFACTURER + " " + Build.MODEL)

        /**
         * Initialize the SDK.
         *
         * @param context Activity context
         * @param sdkMode [SdkMode] - PROD, STAG, or DEV
         * @param langCode Language code (default: "en")
         * @param isClientFromStore Passed to the force update check (default: true)
         * @param showFloatButton Allow the floating bubble to be shown (default: true)
         */
        @Throws(IOException::class, GeneralSecurityException::class)
        fun doInitialize(
            context: Context,
            sdkMode: SdkMode = SdkMode.PROD,
            langCode: String = "en",
            isClientFromStore: Boolean = true,
            showFloatButton: Boolean = true
        ) {
            // The context must be an Activity, or the cast throws ClassCastException. The
            // constructor receives the application context separately from the activity.
            instance = VS(context.applicationContext, context as Activity)

            // Keeps the original activity rather than the application context, so the later casts
            // to Activity succeed while it is alive.
            contextRef = WeakReference(context)

            // Read through the instance's application context, so this works before
            // localizedContext exists. Later reads in other methods go through getStringResource
            // instead.
            val clientId = getInstance().context.getString(R.string.currentAppClientID)
            Log.d(
                TAG,
                "doInitialize mode: " + sdkMode + ", clientId: " + clientId + "}"
            )
            //Use locale
            localizedContext = LocaleHelper.setLocale(context, langCode.split("-")[0])
            showFloatingButtonInit = showFloatButton
            // The enum name is stored, for example "PROD". The version check below reads it.
            PreferenceUtils(context).saveString("mode", sdkMode.toString())
            getVersionForceUpdate(context, isClientFromStore)

            // This helper is only weakly held. getSettings, just below, replaces it with another
            // VSHelper built from contextRef.
            val vsHelper = VSHelper(context)
            vsHelperRef = WeakReference(vsHelper)

            returnLogger = ReturnLoggingHelper(context)

            GoogleServiceHelper.checkGooglePlayService(context)

            // getSettings relies on contextRef, which is set above. trackingAFSetting assigns
            // trackingHelper immediately before the null check, so setMode receives the mode and
            // client id on this path.
            getSettings()
            initFirebase(context)
            trackingAFSetting(context)
            if (trackingHelper != null) {
                trackingHelper!!.setMode(sdkMode, clientId)
            }
            SDKNotificationManager.sdkInitRequestNotification(context as Activity)

            // Initializes both singleton managers and attaches them to this activity. The resume
            // callback registered by init moves them to later activities.
            if (IS_SINGLETON) {
                FloatingBubbleManagerSingleton.init()
                FloatingBubbleManagerSingleton.getInstance().attachActivity(context)
                FloatingAgeManagerSingleton.init()
                FloatingAgeManagerSingleton.getInstance().attachActivity(context)
            }

            // Sends af_app_open with an empty value map. Any exception is printed and swallowed so
            // initialization does not fail.
            logEventAppOpen()

            // This default listener stands only where the host has set none, before or after
            // doInitialize.
            if (handleResultListener == null) handleResultListener = object : HandleResultListener {
                override fun onActionComplete(resultCode: Int, result: String, data: Any?) {
                    println("Received result: " + result)
                }
            }

        }

        /**
         * Starts billing setup on a new plain thread. It throws NullPointerException on the
         * calling thread when contextRef is empty.
         */
        fun initGetIAPProducts() {
            val context = contextRef?.get() ?: throw NullPointerException("null cannot be cast to non-null type android.content.Context")
            Thread { ProductStoreHelper().initBilling(context) }.start()
        }

        /**
         * Returns only the cached "iap_products" preference and makes no request. A stored value
         * "[{...}]" comes back as "{data: [{...}]}", and an absent or empty value comes back as
         * "".
         */
        @Throws(IOException::class, GeneralSecurityException::class)
        fun doGetIAPProducts(): String {
            return getIAPProducts().toString()
        }

        private fun getProductsAsync(): Any? {
            val context = contextRef?.get()
            val productStoreHelper = ProductStoreHelper()
            return productStoreHelper.getProductsFromServer(context as Context)
        }

        private fun getVersionForceUpdate(context: Context, isClientFromStore: Boolean) {
            ForceUpdateHelper.showForceUpdateDialog(context, isClientFromStore)
        }

        /**
         * Open profile activity
         */
        fun doShowProfile(activity: Activity) {
            profile(activity)
        }

        private fun openDashboard(activity: Activity) {
            profile(activity)
        }

        /**
         * Logs a content-view event for the user setting screen, then opens AccountActivity for a
         * result with code 274.
         */
        private fun profile(activity: Activity) {
            Utils.logContentViewEvent(TrackingScreenName.UserSettingScreen.toString())

            activity.startActivityForResult(
                Intent(
                    activity,
                    AccountActivity::class.java
                ), REQUEST_CODE_USER_PROFILE
            )
        }

        /**
         * Throws RuntimeException until doInitialize has set instance.
         */
        fun getInstance(): VS {
            if (instance == null) {
                throw RuntimeException("SDK is not initialized yet")
            }
            return instance!!
        }

        /**
         * Replaces any existing listener, including the printing default that doInitialize
         * installs.
         */
        fun setResultListener(listener: HandleResultListener) {
            VS.handleResultListener = listener
        }

        /**
         * Initializes the default Firebase app only when none exists, so repeated doInitialize
         * calls do not initialize it twice. Crashlytics and Analytics collection are switched on
         * every time.
         */
        @SuppressLint("MissingPermission")
        private fun initFirebase(context: Context) {
            if (FirebaseApp.getApps(context).isEmpty()) {
                FirebaseApp.initializeApp(context.applicationContext)
            }

            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCrashlyticsCollectionEnabled(true)

            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(
                true
            )
        }

        /**
         * Builds a new TrackingHelper on each call, replacing the previous one. The dev key comes
         * from localized strings, so it is "" if no locale is set yet.
         */
        fun trackingAFSetting(context: Context) {
            val afDevKey = getStringResource(R.string.af_dev_key)
            trackingHelper = TrackingHelper(context.applicationContext as Application, afDevKey, true)
        }

        private fun logEventAppOpen() {

            val map: MutableMap<String, Any> = HashMap()
            try {
                doAFCustomTracking("af_app_open", map, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Prefills res with data that echoes the input, so a failed request still yields the
         * original text. For example, a failed doTranslate("Xin chao", "en") returns data with
         * translatedText "Xin chao", targetLanguage "en" and sourceLanguage "". A successful call
         * replaces the whole response.
         */
        fun doTranslate(text: String, targetLang: String): TranslateResponse {
            var res = TranslateResponse()
            val fallback = TranslateResponse()
            fallback.originalText = text
            fallback.sourceLanguage = ""
            fallback.translatedText = text
            fallback.targetLanguage = targetLang
            res.data = fallback
            try {
                res = handleTranslate(text, targetLang)
            } catch (e: Exception) {
                Log.e(TAG, "ERR DO TRANSLATE:: " + e.message)
            }
            return res
        }

        fun doTranslate1(text: String, targetLang: String): String {
            // The input text is returned unchanged unless the response has status true and
            // non-null data. Any failure is caught and logged here.
            var res = text
            try {
                val result = handleTranslate(text, targetLang)
                if (result.status){
                    val data = result.data
                    if (data != null) {
                        res = data.translatedText
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "ERR DO TRANSLATE:: " + e.message)
            }
            return res
        }

        /**
         * Creates a service for each call and sends text and targetLang as a map. blockingGet
         * makes the calling thread wait, and any error is rethrown to both doTranslate variants,
         * which catch it.
         */
        private fun handleTranslate(text: String, targetLang: String): TranslateResponse {
            val sgameService = ServiceUtils.createSgameService()
            val params: Map<String, String> = mapOf("text" to text, "targetLang" to targetLang)
            return sgameService.getTranslate(params).blockingGet()
        }

        /**
         * The client id comes from localized strings and is "" before a locale is set. A null data
         * field or any Throwable gives an empty list, so callers never receive null. This blocks
         * the calling thread.
         */
        fun doGetAnnouncement(): List<AnnouncementResponse.AnnouncementData> {
            val clientId = getStringResource(R.string.currentAppClientID)
            var announcements: List<AnnouncementResponse.AnnouncementData> = emptyList()
            try {
                val sgameService = ServiceUtils.createSgameService()
                announcements = sgameService.getAnnouncement(clientId).blockingGet().data
                    ?: emptyList()
                Log.i(TAG, "get announcement success")
            } catch (e: Throwable) {
                Log.e(TAG, "get announcement failed: " + e.message, e)
                announcements = emptyList()
            }
            return announcements
        }

        /**
         * Rebuilds the helper from contextRef on every call. If the activity has been collected,
         * it stores an empty reference and no settings request is made.
         */
        fun getSettings(){
            val context = contextRef?.get()
            val vsHelper = if (context == null) null else VSHelper(context)
            vsHelperRef = WeakReference(vsHelper)
            vsHelperRef.get()?.getSettings();
        }

        /**
         * Refreshes settings, stores the client id and an empty client_secret in the instance
         * preferences, then opens AuthContainerActivity without a request code. It needs
         * doInitialize first, because getInstance throws otherwise.
         */
        internal fun handleLogin(activity: Activity) {
            //Check Setting
            getSettings()
            val cliendId = getStringResource(R.string.currentAppClientID)
            getInstance().pref.saveString("client_id", cliendId)
            getInstance().pref.saveString("client_secret", "")
            activity.startActivity(
                Intent(
                    activity,
                    AuthContainerActivity::class.java
                )
            )
        }

        /**
         * Returns a UserProfile on success, or "" on any exception. Callers test the result with
         * "is UserProfile" and its status (false when the server no longer knows the token).
         */
        internal fun validateToken(): Any {
            val sgameService: VSService = ServiceUtils.createSgameService()
            return try {
                sgameService.getUserProfile1().blockingGet()
            } catch (e: Exception) {
                Log.e(TAG, "ERR validateToken:: " + e.message)
                ""
            }
        }

        /**
         * With isJsonArray true, the cached JSON is parsed by Gson into a List<Any>. Otherwise it
         * goes down the wrapped-string branch described at doGetIAPProducts, which uses only the
         * default.
         */
        @Suppress("DEPRECATION")
        @Throws(IOException::class, GeneralSecurityException::class)
        private fun getIAPProducts(isJsonArray:Boolean? = false): Any {
            val context = contextRef?.get()
            val mPrefs = PreferenceUtils(context)
            val iapProductResponse = mPrefs.getString("iap_products", null)
            return if (isJsonArray != null && isJsonArray) {
                val listType: Type = object : TypeToken<List<Any>>() {}.type
                Gson().fromJson<List<Any>>(iapProductResponse, listType)
            } else {
                if (!iapProductResponse.isNullOrEmpty()){
                    "{data: " + iapProductResponse + "}"
                }else{
                    iapProductResponse ?: ""
                }
            }
        }
        /**
         * Open activity login
         */
        fun doLogin(activity: Activity) {
            val context = contextRef?.get()
            val token = doGetAccessToken()
            if (token.isNotEmpty() && token.length > 0) {
                val progressDialog = ProgressDialog(context)
                progressDialog.show()
                // The progress dialog is shown and dismissed on the main thread, while
                // validateToken runs on the IO dispatcher. Only a UserProfile with status true
                // counts as a valid session; anything else, including the "" returned on error,
                // leads to handleLogin.
                CoroutineScope(Dispatchers.Main).launch {
                    val tokenValidateResult = withContext(Dispatchers.IO) {
                        validateToken()
                    }
                    progressDialog.dismiss()
                    if (tokenValidateResult is UserProfile && tokenValidateResult.status) {
                        doGetProfile()
                        trackingAutoLogin()
                        Log.i(TAG, "Auto login succeeded")
                    } else {
                        Log.i(TAG, "Token validation failed->Start handleLogin")
                        handleLogin(activity)
                    }
                }
            } else {
                Log.i(TAG, "Start handleLogin")
                handleLogin(activity)
            }
        }

        /**
         * Returns early when there is no stored access token. Otherwise it requests user info
         * through a new helper, and getSettings then replaces vsHelperRef again. Exceptions are
         * logged and swallowed.
         */
        fun doGetProfile() {
            val context = contextRef?.get()
            try {
                val token = PreferenceUtils(context).getString("access_token", null)
                if (token.isNullOrEmpty()) return
                val vsHelper = if (context == null) null else VSHelper(context)
                vsHelperRef = WeakReference(vsHelper)
                vsHelperRef.get()?.getUserInfo();
                getSettings();
            } catch (e: Exception) {
                Log.e(TAG, "DO GET PROFILE ERR:: " + e.message)
            }
        }

        /**
         * The checks run in this order and the first one that matches wins. The confirm screen
         * opens with that case's message and the purchase waits for its callback. When no check
         * matches, the purchase starts at once.
         */
        fun doProcessIAP(activity: Activity, params: Map<String, Any>) {
            val titleInfoKYC: String = getStringResource(R.string.lbl_header_dialog_notify)
            if (PaymentConditionalHelper.showAccountAndOrderInfo()) {
                //Thieu Phone, email, Products
                val msgTH1:String = getStringResource(R.string.msg_update_payment_th1)
                updateAccountPurchase(activity, titleInfoKYC, msgTH1, params)
                return;
            } else if (PaymentConditionalHelper.showOrderInfo()) {
                //Thieu Products
                val msgTH2:String = getStringResource(R.string.msg_update_payment_th2)
                updateAccountPurchase(activity, titleInfoKYC, msgTH2, params)
                return;
            } else if (PaymentConditionalHelper.showAccountInfo()) {
                //Thieu Phone or email
                val msgTH3:String = getStringResource(R.string.msg_update_payment_th3)
                updateAccountPurchase(activity, titleInfoKYC, msgTH3, params)
                return;
            }
            // Maps the purchase outcome to the listener. Success sends REQUEST_PAYMENT_SUCCESS
            // with data, an unsuccessful result sends REQUEST_PAYMENT_FAILED with data, and the
            // error callback sends REQUEST_PAYMENT_FAILED with the reason.
            BillingService.getInstance(activity).processNewPurchase(params, { success: Boolean, data: String? ->
                if (success) {
                    this.handleResultListener?.onActionComplete(REQUEST_PAYMENT_SUCCESS, RESULT_OK, data)
                } else {
                    this.handleResultListener?.onActionComplete(REQUEST_PAYMENT_FAILED, RESULT_OK, data)
                }
            }, { reason: String ->
                this.handleResultListener?.onActionComplete(REQUEST_PAYMENT_FAILED, RESULT_OK, reason)
            })
        }

        /**
         * Registers the continuation with CallbackManager before starting CustomConfirmActivity,
         * so that it is already in place when the confirm screen reports back. The screen receives
         * only the message and the marker "payment".
         */
        private fun updateAccountPurchase(
            activity: Activity,
            title: String,
            msg: String,
            params: Map<String, Any>
        ) {
            // When the confirm flow calls back, a success toast is shown and the purchase proceeds
            // with the original params. The outcome is reported with the same three mappings that
            // doProcessIAP uses.
            CallbackManager.setCallback({ data ->
                val msgSuccess = getStringResource(R.string.msg_update_payment_info_scc)
                CustomToast.showToast(activity, msgSuccess, CustomToast.SUCCESS)
                BillingService.getInstance(activity)
                    .processNewPurchase(params, { success: Boolean, data: String? ->
                        if (success) {
                            this.handleResultListener?.onActionComplete(REQUEST_PAYMENT_SUCCESS, RESULT_OK, data)
                        } else {
                            this.handleResultListener?.onActionComplete(REQUEST_PAYMENT_FAILED, RESULT_OK, data)
                        }
                    }, { reason: String ->
                        this.handleResultListener?.onActionComplete(REQUEST_PAYMENT_FAILED, RESULT_OK, reason)
                    })
            })

            val intent = Intent(activity, CustomConfirmActivity::class.java).apply {
                putExtra("msg", msg)
                putExtra("activity", "payment")
            }
            activity.startActivity(intent)
        }

        /**
         * Sends af_login with af_success as the integer 1. Failures are logged and swallowed so
         * the auto login still completes.
         */
        internal fun trackingAutoLogin() {
            try {
                val map: MutableMap<String, Any> = HashMap()
                map["af_success"] = 1
                doAFCustomTracking("af_login", map, false)
            } catch (e: Exception) {
                Log.e(TAG, "trackingAutoLogin::" + e.message)
            }
        }

        /**
         * Open dialog webview
         */
        @Suppress("DEPRECATION")
        fun doOpenDialog(activity: Activity, url: String, requestId: String, ratioPercent: Int) {
            activity.runOnUiThread(Runnable {
                DialogHelper.doOpenDialog(activity, url, requestId, ratioPercent, object : DialogHelper.Listener {
                    override fun onOpened(requestId: String) {
                        Log.d(TAG, "open dialog requestId = $requestId")
                    }

                    override fun onClosed(requestId: String) {
                        Log.d(TAG, "close dialog requestId = $requestId")
                        handleResultListener?.onActionComplete(DIALOG_CLOSED, RESULT_OK, requestId)
                    }

                    override fun onError(requestId: String, error: String) {
                        Log.d(TAG, "close dialog requestId = $requestId -- error=$error")
                    }
                })
            })
        }

        /**
         * Open webview
         */
        fun doOpenWebView(urlString: String, title: String) {
            val context = contextRef?.get()
            val activityContext = context as Activity
            activityContext.runOnUiThread(Runnable {
                val isExternalBrowser = Utils.isUrlOpenExternalBrowser(urlString)
                Log.d(
                    TAG,
                    "doOpenWebView " + urlString + " -> isUrlOpenExternalBrowser: " + isExternalBrowser
                )
                if (isExternalBrowser) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                    activityContext.startActivity(intent)
                } else {
                    val intent = Intent(activityContext, WebViewActivity::class.java)
                    intent.putExtra("url", urlString)
                    intent.putExtra("title", title)
                    activityContext.startActivity(intent)
                }
            })
        }

        /**
         * Log out the current user
         */
        fun doLogout() {
            try {
                doAFCustomTracking("af_logout", mutableMapOf("af_success" to "1"), false)
                val context = contextRef?.get()
                val vsHelper = if (context == null) null else VSHelper(context)
                vsHelperRef = WeakReference(vsHelper)
                vsHelperRef.get()?.logout()
            } catch (e: Exception) {
                Log.e(TAG, "DO LOG OUT ERR:: " + e.message)
            }
        }

        /**
         * Read the stored access token
         */
        fun doGetAccessToken(): String {
            try {
                val context = contextRef?.get()
                val mPrefs = PreferenceUtils(context)
                return mPrefs.getString("access_token", null) ?: ""
            } catch (e: Exception) {
                Log.e(TAG, "DO GET ACCESS TOKEN ERR:: " + e.message)
                return ""
            }
        }

        /**
         * Same rule as doGetAccessToken: a missing token or any failure gives "".
         */
        fun doGetRefreshToken(): String {
            try {
                val context = contextRef?.get()
                val mPrefs = PreferenceUtils(context)
                return mPrefs.getString("refresh_token", null) ?: ""
            } catch (e: Exception) {
                Log.e(TAG, "DO GET KEY_REFRESH TOKEN ERR:: " + e.message)
                return ""
            }
        }

        /**
         * Device storage capacity
         */
        fun doGetDeviceStorageCapacity(): DeviceUtils.DeviceStorageInfo {
            return DeviceUtils().doGetDeviceStorageCapacity()
        }

        /**
         * Show the floating widget if it was enabled at initialization
         */
        fun doTurnOnWidget(activity: Activity) {
            if (!showFloatingButtonInit){
                Log.d(TAG, "doTurnOnWidget showFloatingButtonInit false")
                return;
            }
            // Code that calls handleTurnOnWidget directly bypasses the flag check above.
            handleTurnOnWidget(activity)
        }

        /**
         * Show the age warning widget
         */
        fun doTurnOnWarningWidget() {
            if(IS_SINGLETON){
                FloatingAgeManagerSingleton.getInstance().showBubble(contextRef?.get() ?: throw NullPointerException("null cannot be cast to non-null type android.content.Context"))
            }else{
                doTurnOffWarningWidget()
                floatAgeManager = FloatingAgeManager(contextRef?.get() ?: throw NullPointerException("null cannot be cast to non-null type android.content.Context"))
                floatAgeManager?.showBubble()
            }
        }

        /**
         * Hide the age warning widget
         */
        @Suppress("DEPRECATION")
        fun doTurnOffWarningWidget() {
            if(IS_SINGLETON){
                FloatingAgeManagerSingleton.getInstance().removeBubble()
            }else{
                floatAgeManager?.removeBubble()
            }
        }

        /**
         * Hide the floating widget
         */
        fun doTurnOffWidget() {
            handleTurnOffWidget()
        }


        /**
         * Create new bubble from new activity
         */
        @Suppress("DEPRECATION")
        fun handleTurnOnWidget(activity: Activity) {
            if(IS_SINGLETON){
                FloatingBubbleManagerSingleton.getInstance().showBubble(contextRef?.get() ?: throw NullPointerException("null cannot be cast to non-null type android.content.Context"))
            }else{
                handleTurnOffWidget()
                floatBubbleManager = FloatingBubbleManager(contextRef?.get() ?: throw NullPointerException("null cannot be cast to non-null type android.content.Context"))
                floatBubbleManager?.showBubble()
            }
        }

        /**
         * Remove the floating bubble
         */
        @Suppress("DEPRECATION")
        fun handleTurnOffWidget() {
            if(IS_SINGLETON){
                FloatingBubbleManagerSingleton.getInstance().removeBubble()
            }else{
                floatBubbleManager?.removeBubble()
            }
        }

        /**
         * Forwards the activity and profile to VSDialogHelper.showRequestUpdatePersonalInfo.
         */
        fun showRequestKYC(context: Activity, profile: UserProfile) {
            VSDialogHelper.showRequestUpdatePersonalInfo(context, profile);
        }

        /**
         * binding account
         */
        fun doBindingAccountGG() {
            // Links the Google account through the shared AccountLinkingHelper for the activity
            // held in contextRef. The flow completes only if the host forwards its activity
            // results through onActivityResult.
            val activity =
                (contextRef?.get() ?: throw NullPointerException("null cannot be cast to non-null type android.app.Activity")) as Activity
            val accountLinkHelper: AccountLinkingHelper =
                AccountLinkingHelper.getInstance(activity)
            accountLinkHelper.linkAccount(SocialType.GOOGLE.toString())
        }

        /**
         * binding account
         */
        fun doBindingAccountFB() {
            // Same flow as the Google variant, passing SocialType.FACEBOOK.
            val activity =
                (contextRef?.get()
                    ?: throw NullPointerException("null cannot be cast to non-null type android.app.Activity")) as Activity
            val accountLinkHelper: AccountLinkingHelper = AccountLinkingHelper.getInstance(activity)
            accountLinkHelper.linkAccount(SocialType.FACEBOOK.toString())
        }

        /**
         * un - binding account
         */
        fun doUnBindingAccountGG() {
            // Mirrors the binding call but asks the helper to unlink the Google account. It throws
            // when contextRef is empty.
            val activity =
                (contextRef?.get() ?: throw NullPointerException("null cannot be cast to non-null type android.app.Activity")) as Activity
            val accountLinkHelper: AccountLinkingHelper =
                AccountLinkingHelper.getInstance(activity)
            accountLinkHelper.unlinkAccount(SocialType.GOOGLE.toString())
        }

        /**
         * un - binding account
         */
        fun doUnBindingAccountFB() {
            val activity =
                (contextRef?.get() ?: throw NullPointerException("null cannot be cast to non-null type android.app.Activity")) as Activity
            val accountLinkHelper: AccountLinkingHelper = AccountLinkingHelper.getInstance(activity)
            accountLinkHelper.unlinkAccount(SocialType.FACEBOOK.toString())
        }

        /**
         * open account management
         */
        fun doOpenBindingAccount() {
            // Opens AccountActivity with the extra navigateTo set to "accountLinking", started
            // from the activity held in contextRef.
            val activity = contextRef?.get()
            val accountIntent = Intent(activity, AccountActivity::class.java)
            accountIntent.putExtra("navigateTo", "accountLinking")
            activity?.startActivity(accountIntent)
        }

        fun doOpenRating() {
            val context =
                contextRef?.get() ?: throw NullPointerException("null cannot be cast to non-null type android.content.Context")
            val appPackageName = context.packageName
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackageName")
                    ).setPackage("com.android.vending")
                )
            } catch (anfe: ActivityNotFoundException) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
                )
            }
        }

        fun doChangeLanguage(langCode: String, ctx: Context? = null) {
            // The language code is normalized the same way as in doInitialize. A new helper tells
            // the server when the last one has been collected; the update is skipped only if the
            // activity has been collected too.
            val normalizedLang = langCode.split("-")[0]
            Log.i(TAG, "doChangeLanguage:: $langCode - normalized:: $normalizedLang")
            localizedContext = LocaleHelper.setLocale(ctx ?: contextRef?.get(), normalizedLang)
            val settings: MutableMap<String, String> = mutableMapOf("language" to normalizedLang)
            (vsHelperRef.get() ?: contextRef?.get()?.let { VSHelper(it) })?.updateLangServer(settings)
        }

        /**
         * Forward activity results to account linking
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            AccountLinkingHelper.onActivityResult(requestCode, resultCode, data)
        }

        fun doAddLocalPushTimingOnce(
            context: Context,
            identifier: String,
            title: String,
            subTitle: String,
            body: String,
            year: Int,
            month: Int,
            date: Int,
            hour: Int,
            minute: Int = 0
        ) {
            // Passes every value through unchanged, so the meaning of month and the other ranges
            // is left to SDKNotificationManager.
            SDKNotificationManager.sdkAddLocalPushTimingOnce(
                context,
                identifier,
                title,
                subTitle,
                body,
                year,
                month,
                date,
                hour,
                minute
            )
        }

        fun doAddLocalPushTimingOnce(
            context: Context,
            identifier: String,
            title: String,
            subTitle: String,
            body: String,
            date: Date
        ) {
            SDKNotificationManager.sdkAddLocalPushTimingOnce(
                context,
                identifier,
                title,
                subTitle,
                body,
                date
            )
        }

        fun doAddLocalPushCountdownOnce(
            context: Context,
            identifier: String,
            title: String,
            subTitle: String,
            body: String,
            seconds: Long
        ) {
            // Passes the countdown length in seconds through unchanged.
            SDKNotificationManager.sdkAddLocalPushCountdownOnce(
                context,
                identifier,
                title,
                subTitle,
                body,
                seconds
            )
        }

        fun doAddLocalPushCountdownRepeat(
            context: Context,
            identifier: String,
            title: String,
            subTitle: String,
            body: String,
            seconds: Long
        ) {
            SDKNotificationManager.sdkAddLocalPushCountdownRepeat(
                context,
                identifier,
                title,
                subTitle,
                body,
                seconds
            )
        }

        fun doAddLocalPushTimingRepeatWeek(
            context: Context,
            identifier: String,
            title: String,
            subTitle: String,
            body: String,
            weekday: Int,
            hour: Int,
            minute: Int = 0,
            second: Int = 0
        ) {
            SDKNotificationManager.sdkAddLocalPushTimingRepeatWeek(
                context,
                identifier,
                title,
                subTitle,
                body,
                weekday,
                hour,
                minute,
                second
            )
        }

        fun doAddLocalPushTimingRepeatMonth(
            context: Context,
            identifier: String,
            title: String,
            subTitle: String,
            body: String,
            day: Int?,
            week: Int?,
            weekDay: Int?,
            hour: Int,
            minute: Int = 0,
            second: Int = 0
        ){
            // This method takes day, week and weekDay, but the manager receives them in the order
            // week, weekDay, day. The completion result is only logged and is not reported to the
            // host.
            SDKNotificationManager.sdkAddLocalPushTimingRepeatMonth(
                context,
                identifier,
                title,
                subTitle,
                body,
                week,
                weekDay,
                day,
                hour,
                minute,
                second
            ){
                success,message ->  Log.i(TAG, "success doAddLocalPushTimingRepeatMonth::$success, message::$message")
            }
        }

        fun doAddLocalPushTimingRepeatDay(
            context: Context,
            identifier: String,
            title: String,
            subTitle: String,
            body: String,
            hour: Int,
            minute: Int,
            second: Int = 0
        ) {
            SDKNotificationManager.sdkAddLocalPushTimingRepeatDay(context,identifier,title,subTitle,body,hour, minute, second)
        }

        fun doRemoveAllLocalPush(context: Context) {
            // Success and message are only logged; the host gets no result through
            // handleResultListener.
            SDKNotificationManager.sdkRemoveAllLocalPush(context) { success, message ->
                Log.i(TAG, "success doRemoveAllLocalPush::$success, message::$message")
            }
        }

        fun doRemoveLocalPush(context: Context, identifier: String) {
            SDKNotificationManager.sdkRemoveLocalPush(context, identifier) { success, message ->
                Log.i(TAG, "success doRemoveLocalPush::$success, message::$message")
            }
        }

        fun doEnableNotification(context: Context) {
            // The context is cast to Activity, so any other context throws ClassCastException.
            SDKNotificationManager.sdkEnableNotification(context as Activity)
        }

        fun sdkAreNotificationEnabled(context: Context) =
            SDKNotificationManager.sdkAreNotificationEnabled(context)

        @JvmOverloads
        fun doAFCustomTracking(
            eventName: String,
            eventValues: Map<String, Any>,
            trackRgsOnly: Boolean = false
        ) {
            if (VS.trackingHelper != null) {
                VS.trackingHelper?.logEvent(eventName, eventValues, trackRgsOnly)
            }
        }

        /**
         * Sharing errors are logged and swallowed so that the caller keeps running.
         */
        fun doShareLink(activity: Activity, url: String) {
            try {
                ShareUtils.shareLink(activity, url, "Share Link")
            } catch (e: Exception) {
                Log.e(TAG, "Error Share Link::" + e.message)
            }
        }

        @Throws(
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            InvalidKeySpecException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        fun doActiveGiftCode(
            giftCode: String,
            characterId: String?,
            serverId: String?,
        ): GiftCodeResponse? {
            val cliendId = getStringResource(R.string.currentAppClientID)
            val requestBody = GiftCodeRequest()
            requestBody.client_id = cliendId
            requestBody.character_id = characterId
            requestBody.giftcode = EncryptUtils.encryptRSA(giftCode)
            requestBody.server_id = serverId
            return try {
                val sgameService = ServiceUtils.createSgameService()
                sgameService.activeGiftCode(requestBody)
                    .subscribeOn(Schedulers.io())
                    .blockingGet()
            } catch (e: Exception) {
                Log.e(TAG, "Giftcode ERR337:: " + e.message)
                null
            }
        }

        /**
         * Shares an existing image Uri. The Bitmap overload below shares an in-memory image, and
         * the activity-only overload captures the screen first.
         */
        fun doShareImage(image: Uri, activity: Activity) {
            try {
                ShareUtils.shareImage(activity, image, "Share Image")
            } catch (e: Exception) {
                Log.e(TAG, "Error screenShot::" + e.message)
            }
        }

        /**
         * Failures are logged under the same screenshot tag as the other share overloads.
         */
        fun doShareImage(image: Bitmap, activity: Activity) {
            try {
                ScreenshotShareUtils.shareBitmap(activity, image, "Share Image")
            } catch (e: Exception) {
                Log.e(TAG, "Error screenShot::" + e.message)
            }
        }

        /**
         * Captures the current screen of the given activity and shares it. Errors are logged and
         * not rethrown.
         */
        fun doShareImage(activity: Activity) {
            try {
                ScreenshotShareUtils.captureAndShare(activity, "Screen Shot")
            } catch (e: Exception) {
                Log.e(TAG, "Error screenShot::" + e.message)
            }
        }

        /**
         * Asks billing to restore purchases. Each success reported to this callback reaches the
         * host as REQUEST_PAYMENT_SUCCESS with data such as "Restore: gem_100", while a failure is
         * only logged.
         */
        fun doAutoConsumeIAP(activity: Activity, params: Map<String, Any>) {
            BillingService.getInstance(activity).restorePurchases(
                onSuccess = { productId ->
                    handleResultListener?.onActionComplete(REQUEST_PAYMENT_SUCCESS, RESULT_OK, "Restore: $productId")
                },
                onError = { reason ->
                    Log.w("BillingRestore", "Restore failed: $reason")
                }
            )
        }
    }
}
