/*
 * Provides the SDK's account helpers: it loads the remote app settings into preferences, loads the
 * signed-in user's profile and decides whether login succeeds, and handles logout and language
 * sync. Each network call runs through an Rx chain that works on the io scheduler and delivers to
 * the main thread. Settings stored by saveLocalSettings under string keys such as
 * "show_player_update", "check_age_login" and "game_age" are read back by handleCheckKYC when
 * getUserInfo gets a profile. A valid profile ends in handleCheckSuccess, which notifies the SDK
 * listener; error codes 401 and 6 lead to handleLogout, which clears the stored state and closes
 * every activity.
 */
package vn.garritia.sdk.helpers

import android.app.Activity
import android.content.Context
import android.util.Log

import com.appsflyer.AppsFlyerLib
import com.facebook.CallbackManager
import com.google.gson.Gson
import com.onesignal.OneSignal

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import vn.garritia.sdk.R
import vn.garritia.sdk.VS
import vn.garritia.sdk.data.model.BaseResponse
import vn.garritia.sdk.data.model.LogOutResponse
import vn.garritia.sdk.data.model.SettingsResponse
import vn.garritia.sdk.data.model.account.UserInfo
import vn.garritia.sdk.data.model.account.UserProfile
import vn.garritia.sdk.data.remote.ServiceUtils
import vn.garritia.sdk.ui.auth.activity.LoginActivity
import vn.garritia.sdk.ui.widget.CustomToast
import vn.garritia.sdk.ui.widget.ProgressDialog
import vn.garritia.sdk.utils.Utils

/**
 * The context must be an Activity for getUserInfo, because it is cast to Activity there; the other
 * calls only use it for dialogs, toasts and strings.
 */
class VSHelper(private val context: Context) {

    /** Utils functions - START */

    private fun handleCheckKYC(activity: Activity, response: UserProfile) {
        val pref = VS.getInstance().pref
        val showPlayerUpdate =
            pref.getString("show_player_update")
        val isUpdatedKYC =
            pref.getString("is_updated_kyc", "false")
        val checkAgeLogin = pref.getString("check_age_login")
        val gameAge =
            pref.getString("game_age")
        val isBillVerified: Boolean = response.data.isBillVerified
        // isKYC stays true only when both fullName and dob are non-empty.
        var isKYC = true
        val dateOfBirth = response.data.dob
        val fullName = response.data.fullName
        if (fullName.isNullOrEmpty() || dateOfBirth.isNullOrEmpty()) {
            isKYC = false
        }
        // When both the player-update and age-check settings are off, success is sent without
        // checking any profile data.
        if (showPlayerUpdate == "false" && checkAgeLogin == "false") {
            handleCheckSuccess(activity, response)
            return
        }
        // Player update is on, the age check is off, and the user has already updated KYC and
        // verified billing.
        if (showPlayerUpdate == "true" && isUpdatedKYC == "true" && isBillVerified && checkAgeLogin == "false") {
            handleCheckSuccess(activity, response)
            return
        }
        // verified user: check the age against the game's age rating
        if (checkAgeLogin == "true" && isUpdatedKYC == "true" && isBillVerified) {
            // game_age is stored as text by saveLocalSettings, so it is parsed back to an Int here
            // before the age comparison.
            val gameAgeInt = gameAge.toInt()
            val isAgePlus = Utils.isAgePlus(dateOfBirth, gameAgeInt)
            if (isAgePlus) {
                //AM DU DO TUOI => GO CALLBACK
                handleCheckSuccess(activity, response)
                return
            }
        }
        // Final fallback: a profile with both name and birth date passes whatever the settings
        // say.
        if (isKYC) {
            handleCheckSuccess(activity, response)
            return
        }
    }

    /**
     * Only id, username, validStatus and region are copied into UserInfo, so the JSON handed to
     * the listener carries just those four fields.
     */
    private fun handleCheckSuccess(activity: Activity, response: UserProfile) {
        VS.doTurnOnWidget(activity)
        val userInfo = UserInfo()
        userInfo._id = response.data._id
        userInfo.username = response.data.username
        userInfo.validStatus = response.data.validStatus
        userInfo.region = response.data.region
        VS.handleResultListener?.onActionComplete(
            VS.REQUEST_LOGIN_SUCCESS,
            VS.RESULT_OK,
            Gson().toJson(userInfo)
        )
    }

    /**
     * Every value is stored as a string through toString(), which is why readers compare against
     * "true" and "false". An exception at any step logs and skips the remaining saves and the
     * widget refresh.
     */
    private fun saveLocalSettings(rs: SettingsResponse) {
        try {
            val pref = VS.getInstance().pref
            // Null or empty URLs are stored as empty strings, so the saved key always holds a
            // value.
            val urlTermAndConds =
                if (!rs.data.urlCheckAgreeTAndCAndPP.isNullOrEmpty()) rs.data.urlCheckAgreeTAndCAndPP else ""
            val urlCloseAcc =
                if (!rs.data.urlRequestCloseAccount.isNullOrEmpty()) rs.data.urlRequestCloseAccount else ""
            pref.saveString(
                "show_player_update",
                rs.data.showPlayerUpdate.toString()
            )
            pref.saveString("check_age_login", rs.data.checkAgeOnLogin.toString())

            pref.saveString(
                "allow_facebook_login",
                rs.data.allowFacebookLogin.toString()
            )
            pref.saveString("allow_google_login", rs.data.allowGoogleLogin.toString())
            pref.saveString("allow_basic_login", rs.data.allowBasicLogin.toString())
            pref.saveString("show_register_form", rs.data.showRegisterForm.toString())

            pref.saveString(
                "tracking_appsflyer",
                rs.data.trackingAppsflyer.toString()
            )
            pref.saveString(
                "tracking_firebase_analytics",
                rs.data.trackingFirebase.toString()
            )
            pref.saveString("company_code", rs.data.companyCode.toString())
            pref.saveString(
                "game_age",
                rs.data.ageClassification.toString()
            )
            pref.saveString("game_name", rs.data.appName)

            pref.saveString(
                "show_commit_enough_18",
                rs.data.showCommitEnough18.toString()
            )
            //check Is checkbox register terms and policy
            pref.saveString(
                "show_check_agree_tcpp",
                rs.data.showCheckAgreeTAndCAndPP.toString()
            )
            //save url link TC + PP
            pref.saveString("url_check_agree_tcpp", urlTermAndConds)
            pref.saveString(
                "show_request_advanced_account",
                rs.data.showRequestAdvancedAccount.toString()
            )
            pref.saveString(
                "show_request_order_info",
                rs.data.updateInvoiceInfomation.toString()
            )
            pref.saveString("url_request_close_account", urlCloseAcc)

            pref.saveString(
                "allow_login_playfast",
                rs.data.allowLoginPlayFast.toString()
            )
            pref.saveString("allow_verify_email", rs.data.allowAuthenEmail.toString())
            pref.saveString("allow_verify_phone", rs.data.allowAuthenPhone.toString())

            pref.saveString(
                "show_age_play_time",
                rs.data.showWarningAgeAndPlayTime.toString()
            )
            pref.saveString(
                "age_play_time_warning",
                rs.data.warningMessage
            )
            pref.saveString("show_link_cskh", rs.data.showLinkCSKH.toString())
            pref.saveString("link_cskh", rs.data.urlLinkCSKH)
            pref.saveString(
                "show_link_mini_game",
                rs.data.showLinkMiniGame.toString()
            )
            pref.saveString("link_mini_game", rs.data.urlLinkMiniGame)

            pref.saveString("onesignal_app_id", rs.data.onesignalAppId)

            // Runs only after all keys are saved, so the warning widget is switched off and on
            // again after the new warning settings are stored.
            VS.doTurnOffWarningWidget()
            VS.doTurnOnWarningWidget()
        } catch (err: Exception) {
            Log.e("VIHUB", "ERR:: ${err.message}")
        }
    }

    /**
     * Stores the id, name and two flags under separate keys, and also stores the whole profile as
     * JSON under "user_object".
     */
    private fun saveUserInfoSuccess(response: UserProfile) {
        val pref = VS.getInstance().pref
        val userId = response.data._id
        val userName = response.data.username
        val isSignUp = response.data.isSignUp
        val isBillVerified = response.data.isBillVerified
        pref.saveString("custom_user_id", userId)
        pref.saveString("username", userName)
        pref.saveString("is_sign_up", isSignUp.toString())
        pref.saveString("is_bill_verified", isBillVerified.toString())

        val userInfoStr = Gson().toJson(response)
        pref.saveString("user_object", userInfoStr)
    }

    /**
     * The response is ignored; only a failed request has an effect, and that effect is a log line.
     */
    fun checkBlockUser() {
        try {
            ServiceUtils.createSgameService().checkBlockAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(rs: Any) {
                    }

                    override fun onError(e: Throwable) {
                        Log.e("VIHUB", "Settings ERR 321:: ${e.message}")
                    }

                    override fun onComplete() {
                    }
                })
        } catch (err: Exception) {
            err.printStackTrace()
            Log.e("VIHUB", "checkBlockUser ERR:: ${err.message}")
        }
    }

    /**
     * Requests settings for the client id held in the string resource; saving and OneSignal setup
     * happen only when the response status is true.
     */
    fun getSettings() {
        try {
            val currentClientID = VS.getStringResource(R.string.currentAppClientID)
            ServiceUtils.createSgameService().getSettings(currentClientID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<SettingsResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(rs: SettingsResponse) {
                        if (rs.status) {
                            saveLocalSettings(rs)
                            // Tracking config is updated after saveLocalSettings, so it runs once
                            // the new tracking flags are stored.
                            VS.trackingHelper?.updateConfigMode()
                            // OneSignal is initialised only when the response carries a non-empty
                            // app id.
                            if (!rs.data?.onesignalAppId.isNullOrEmpty()) OneSignalHelper.init(
                                context,
                                rs.data.onesignalAppId
                            )
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e("VIHUB", "Settings ERR 321:: ${e.message}")
                    }

                    override fun onComplete() {
                    }
                })
        } catch (error: Exception) {
            error.printStackTrace()
            Log.e("VIHUB", "Settings ERR337:: ${error.message}")
        }
    }

    /**
     * Loads the profile behind a progress dialog, then runs the login checks, product loading,
     * language sync and auto-consume in the success path.
     */
    fun getUserInfo() {
        // The dialog is created outside the try so that the catch block can dismiss it.
        val progressDialog = ProgressDialog(context)
        try {
            progressDialog.show()
            ServiceUtils.createSgameService().getUserProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UserProfile> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(response: UserProfile) {
                        if (response.status) {
                            // The user id is set as the AppsFlyer customer id before any other
                            // step of the success path.
                            AppsFlyerLib.getInstance()
                                .setCustomerUserId(response.data._id)
                            //import products
                            VS.initGetIAPProducts()
                            // link the OneSignal subscription to this user
                            OneSignal.setExternalUserId(response.data._id)

                            // The profile is saved before the KYC checks, so preferences hold this
                            // user's id and flags by the time the listener may be called.
                            saveUserInfoSuccess(response)
                            // Throws a ClassCastException if the helper was built with a
                            // non-Activity context.
                            val activity = context as Activity
                            VS.showRequestKYC(activity, response)
                            handleCheckKYC(activity = activity, response = response)

                            //verify lang user
                            val currentLangApp = LocaleHelper.getLang(context)
                            // The map holds the app language read before any setLocale call, so a
                            // language the server returns is never sent back to it.
                            val paramsUpdateLang = mutableMapOf("language" to currentLangApp)
                            // Example: app "en" and server "vi" sends "en" to the server. App
                            // unset and server "vi" sets the locale to "vi" and then still calls
                            // updateLangServer, because null differs from "vi".
                            if (!response.data.language.isNullOrEmpty()) {
                                //update app local = data server
                                if (currentLangApp == null) {
                                    LocaleHelper.setLocale(context, response.data.language)
                                }
                                //name != data language => update to server
                                if (currentLangApp != response.data.language) {
                                    updateLangServer(paramsUpdateLang)
                                }
                            } else {
                                updateLangServer(paramsUpdateLang)
                            }
                            VS.doAutoConsumeIAP(context as Activity, LinkedHashMap())

                        } else {
                            // Inside the failure branch the status is already false, so only
                            // errorCode 401 is tested here.
                            if (!response.status && response.errorCode == 401) {
                                CustomToast.showToast(
                                    context,
                                    context.getString(R.string.msg_err_unauthorized),
                                    CustomToast.ERROR
                                )
                                handleLogout()
                            }
                        }
                        // This test sits outside the if/else, so a failed response with errorCode
                        // 6 also shows the toast and logs out.
                        if (!response.status && response.errorCode == 6) {
                            CustomToast.showToast(
                                context,
                                context.getString(R.string.msg_err_unauthorized),
                                CustomToast.ERROR
                            )
                            handleLogout()
                        }
                    }

                    // Shows the throwable's message and closes the dialog; no logout happens on a
                    // transport failure.
                    override fun onError(e: Throwable) {
                        CustomToast.showToast(context, e.message, CustomToast.ERROR)
                        progressDialog.dismiss()
                    }

                    override fun onComplete() {
                        // The dialog is closed here on normal completion, in onError on a failed
                        // request and in the catch below on a synchronous failure.
                        progressDialog.dismiss()
                    }
                })
        } catch (error: Exception) {
            CustomToast.showToast(context, error.message, CustomToast.ERROR)
            progressDialog.dismiss()
        }
    }

    /**
     * Clears local state and sign-in state without calling the server, then reports logout to the
     * listener and finishes every activity.
     */
    fun handleLogout() {
        // All preferences are cleared first, including the settings saved by saveLocalSettings,
        // not just the user keys.
        VS.getInstance().pref.clear()
        val callbackManager = CallbackManager.Factory.create()
        QuickLoginHelper.getInstance(LoginActivity(), callbackManager)
        QuickLoginHelper.onLogout()
        VS.doTurnOffWidget()
        // Passing null detaches the AppsFlyer customer id set in getUserInfo.
        AppsFlyerLib.getInstance().setCustomerUserId(null)
        VS.handleResultListener?.onActionComplete(
            VS.REQUEST_LOGOUT_SUCCESS, VS.RESULT_OK, null
        )
        // Runs last, after the listener has been told about the logout.
        ActivityHelper.finishAllActivities()
    }

    /**
     * Requests settings again, then asks the server to log out. Local state is cleared only when
     * the server returns a true status.
     */
    fun logout() {
        VS.getSettings()
        try {
            ServiceUtils.createSgameService().logOut()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<LogOutResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(rs: LogOutResponse) {
                        if (rs.status) {
                            handleLogout()
                        } else {
                            // On a false status only the AppsFlyer id is cleared; preferences and
                            // the widget stay as they are.
                            AppsFlyerLib.getInstance().setCustomerUserId(null)
                        }
                    }

                    override fun onError(e: Throwable) {
                        CustomToast.showToast(context, e.message, CustomToast.ERROR)
                    }

                    override fun onComplete() {
                    }
                })
        } catch (error: Exception) {
            Log.e("ERROR", "Logout ERR:: ${error.message}")
            AppsFlyerLib.getInstance().setCustomerUserId(null)
        }
    }

    /**
     * Sends the given fields as an optional profile update; the response body is only logged, and
     * a failed request is dropped silently.
     */
    fun updateLangServer(params: Map<String, String>) {
        try {
            ServiceUtils.createSgameService().updateOptionalProfile(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BaseResponse<*>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(response: BaseResponse<*>) {
                        Log.i("VIHUB", "UPDATE OPTIONAL SUCCESS")
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        } catch (err: java.lang.Exception) {
            Log.i("VIHUB", "ERR UPDATE OPTIONAL:: ${err.message}")
        }
    }

    /** Utils functions - END */
}
