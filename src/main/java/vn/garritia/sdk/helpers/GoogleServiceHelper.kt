/*
 * Reads the device's advertising ID and passes it to VS.setAdvertisingID. checkGooglePlayService
 * first requires Google Play services to report SUCCESS, then launches a main-thread coroutine
 * that awaits getAdvertisingId, which runs the blocking lookup on the IO dispatcher.
 */
package vn.garritia.sdk.helpers

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import vn.garritia.sdk.VS

class GoogleServiceHelper {
    companion object {
        /**
         * Any exception from the lookup is printed and turned into null, so callers handle
         * failure, missing services and limited tracking with one null check.
         */
        suspend fun getAdvertisingId(context: Context): String? {
            try {
                // getAdvertisingIdInfo blocks, so it runs on Dispatchers.IO, and execution resumes
                // on the caller's dispatcher afterwards.
                val adInfo = withContext(Dispatchers.IO)
                {
                    AdvertisingIdClient.getAdvertisingIdInfo(context)
                }
                // The ID is withheld when the user has limited ad tracking
                return if (adInfo.isLimitAdTrackingEnabled) null else adInfo.id
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        private fun isGooglePlayServiceAvailable(context: Context): Boolean {
            val googleApi = GoogleApiAvailability.getInstance()
            val result: Int = googleApi.isGooglePlayServicesAvailable(context)
            return result == ConnectionResult.SUCCESS
        }

        fun checkGooglePlayService(context: Context) {

            if (!isGooglePlayServiceAvailable(context)) {
                Log.i("VIHUB", "GOOGLE PLAY SERVICE IS NOT AVAILABLE 48")
                return
            }
            // This returns at once, and the ID reaches VS later, so it may not be set yet when
            // checkGooglePlayService returns.
            CoroutineScope(Dispatchers.Main).launch {
                val advertisingId = GoogleServiceHelper.getAdvertisingId(context)

                if (advertisingId !== null) {
                    VS.setAdvertisingID(advertisingId)
                } else {
                    Log.i("VIHUB", "Cannot get Advertising ID.")
                }
            }
        }
    }
}
