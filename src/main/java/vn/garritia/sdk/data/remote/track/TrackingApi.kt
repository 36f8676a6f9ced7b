/*
 * Declares the endpoint that posts one tracking event with the given Authorization header; the
 * Completable reports only success or failure.
 */
package vn.garritia.sdk.data.remote.track

import io.reactivex.rxjava3.core.Completable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface TrackingApi {
    @POST("v1/tracking")
    fun trackEvent(
        @Header("Authorization") token: String,
        @Body requestBody: TrackingEventRequest
    ): Completable
}
