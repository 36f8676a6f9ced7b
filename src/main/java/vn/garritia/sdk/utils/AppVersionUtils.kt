package vn.garritia.sdk.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Tiện ích lấy thông tin phiên bản ứng dụng (android)
 */
object AppVersionUtils {

    /**
     * Trả về versionName từ PackageManager (hoặc "Unknown" nếu lỗi).
     * - Sử dụng getPackageInfo(context.packageName, ...)
     * - Xử lý cả Android 13+ (TIRAMISU) với PackageInfoFlags.
     */
    fun getAppVersion(context: Context): String {
        // A thrown exception or a null versionName both give "Unknown".
        return try {
            // API 33 added the PackageInfoFlags overload. Flags 0 asks for no extra package data.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                ).versionName ?: "Unknown"
            } else {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "Unknown"
            }
        } catch (e: Exception) {
            "Unknown"
        }
    }
}
