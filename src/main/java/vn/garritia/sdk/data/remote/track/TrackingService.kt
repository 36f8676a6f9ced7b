/*
 * Builds a TrackingApi client whose base URL depends on the SDK mode and then passes through
 * ServerOverride.apply. The OkHttp stack has the same timeouts and retries as the config client.
 * It logs bodies only in debug builds and always redacts the Authorization header. Every call
 * builds a new client stack.
 */
package vn.garritia.sdk.data.remote.track

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import vn.garritia.sdk.BuildConfig
import vn.garritia.sdk.VS

object TrackingService {

    fun createTrackingApi(sdkMode: VS.SdkMode): TrackingApi {
        val gson = GsonBuilder()
            .create()
        // The when has no else branch, so it must cover DEV, STAG and PROD. Adding a mode to
        // VS.SdkMode stops this from compiling until that mode gets a URL.
        val api =
            when (sdkMode) {
                VS.SdkMode.DEV -> "https://sdk-api.dev.example/event-tracking/"
                VS.SdkMode.STAG -> "https://sdk-api.staging.example/event-tracking/"
                VS.SdkMode.PROD -> "https://sdk-api.example/event-tracking/"
            }
        val logging = HttpLoggingInterceptor()
        // Bodies carry user and device data: they are logged only in debug builds.
        logging.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // keep the auth token out of the logs
        logging.redactHeader("Authorization")
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(logging)
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(vn.garritia.sdk.data.remote.ServerOverride.apply(api))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(okHttpClient)
            .build()

        return retrofit.create(TrackingApi::class.java)
    }
}
