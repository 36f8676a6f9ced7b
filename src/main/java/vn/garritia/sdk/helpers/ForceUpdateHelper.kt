/*
 * Asks the server whether a newer app version exists. If one does, it opens a confirmation screen
 * and notifies the SDK's result listener. The request runs on an IO coroutine and carries the
 * client ID from resources, the installed version name and a platform tag. A missing response or
 * payload ends the flow silently, and exceptions are only logged.
 */
package vn.garritia.sdk.helpers

import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import vn.garritia.sdk.R
import vn.garritia.sdk.VS
import vn.garritia.sdk.data.model.CheckVersionRequest
import vn.garritia.sdk.data.remote.ServiceUtils
import vn.garritia.sdk.ui.account.activity.CustomConfirmActivity
import vn.garritia.sdk.utils.Utils

class ForceUpdateHelper {

    companion object {

        fun showForceUpdateDialog(
            context: Context,
            isClientFromStore: Boolean
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val apkVersion = Utils.getVersionName(context)
                    // Store installs send ANDROID and all other installs send APK.
                    val platform = if (isClientFromStore) {
                        "ANDROID"
                    } else {
                        "APK"
                    }
                    val vCurrentAppClientId = context.getString(R.string.currentAppClientID)
                    val modelCheckVersion = CheckVersionRequest()
                    modelCheckVersion.client_id = vCurrentAppClientId
                    modelCheckVersion.version = apkVersion
                    modelCheckVersion.platform = platform
                    val response = ServiceUtils.createSgameService().checkVersionForceUpdate(modelCheckVersion).blockingGet()
                    // A null response or payload means there is nothing to show, so the method
                    // returns without notifying the listener.
                    if (response == null) {
                        return@launch
                    }
                    if (response.data == null) {
                        return@launch
                    }

                    val url = response.data.url
                    var msg = response.data.text
                    // Falls back to a resource string so that the screen never receives a null
                    // message.
                    if (msg == null) {
                        msg = context.getString(R.string.msg_default_force_update_account)
                    }
                    val show =
                        response.data.thereIsNewVersion
                    val forceUpgrade =
                        response.data.isForceUpgrade

                    // Only when a new version exists is the screen opened and the listener told
                    // RESULT_OK, with the payload as JSON. The whole response is also serialized
                    // as an extra for the screen.
                    if (show) {
                        val intent = Intent(context, CustomConfirmActivity::class.java)
                        intent.putExtra("msg", msg)
                        intent.putExtra("url", url)
                        intent.putExtra("forceUpgrade", forceUpgrade)
                        intent.putExtra("forceUpgradeData", Gson().toJson(response))
                        intent.putExtra("activity", "forceUpdateActivity")
                        context.startActivity(intent)

                        VS.getInstance()?.handleResultListener?.onActionComplete(VS.REQUEST_FORCE_UPGRADE, VS.RESULT_OK, Gson().toJson(response.data))
                    } else {
                        Log.i("VIHUB", "NO SHOW POPUP")
                    }

                } catch (e: Exception) {
                    // The exception is swallowed here, so the caller gets no error signal and the
                    // listener is never called.
                    e.printStackTrace()
                    Log.e("VIHUB", "Error ForceUpdateHelper::${e.message}")
                }
            }
        }
    }

}
