/*
 * Declares the Retrofit endpoint that fetches the SDK mode configuration for a client, app version
 * and platform as an Rx Single.
 */
package vn.garritia.sdk.data.remote.config

import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET
import retrofit2.http.Query
import vn.garritia.sdk.data.model.ConfigResponse

interface ConfigApi {
    @GET("sdk-mode")
    fun getSdkMode(@Query("clientId") clientId: String, @Query("version") appVersion: String, @Query("platform") appPlatform: String): Single<ConfigResponse>
}
