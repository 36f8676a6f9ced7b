/*
 * Fetches the SDK configuration while a progress dialog is shown and returns the result through
 * success or error lambdas. The network call blocks on the IO dispatcher; the dialog, the logging
 * and both callbacks run on the main thread.
 */
package vn.garritia.sdk.helpers

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import vn.garritia.sdk.data.model.ConfigResponse
import vn.garritia.sdk.data.remote.config.ConfigService
import vn.garritia.sdk.ui.widget.ProgressDialog

internal class ConfigHelper {

    private val context: Context

    constructor(context: Context) {
        this.context = context
    }

    fun getSettings(
        clientId: String,
        appVersion: String,
        onSuccess: (ConfigResponse) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val progressDialog = ProgressDialog(context)
        progressDialog.show()
        // Each call gets its own main-thread scope. Any failure thrown by blockingGet, including
        // HTTP errors, goes to onError, and finally dismisses the dialog on both paths.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    ConfigService.createConfigApi(context).getSdkMode(clientId, appVersion, "ANDROID").blockingGet()
                }
                Log.i("VIHUB", "get Config success")
                onSuccess(response)
            } catch (e: Throwable) {
                Log.e("VIHUB", "get Config failed: ${e.message}", e)
                onError(e)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

}
