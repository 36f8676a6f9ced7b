/*
 * Checks and requests the permission to draw over other apps, using Settings for the check and
 * opening this app's system settings page for the request.
 */
package vn.garritia.sdk.helpers

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object OverlayPermissionHelper {
    // Check permission
    @SuppressLint("ObsoleteSdkInt")
    fun hasOverlayPermission(context: Context): Boolean {
        return Settings.canDrawOverlays(context)
    }

    // Request permission (if access is denied)
    @SuppressLint("UseKtx")
    fun requestOverlayPermission(activity: Activity) {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + activity.packageName)
        )
        // The result returns to the activity's onActivityResult with request code 999.
        activity.startActivityForResult(intent, 999)
    }
}
