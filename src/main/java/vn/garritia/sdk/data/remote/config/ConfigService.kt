/*
 * Builds a ConfigApi client from a Gson converter, an OkHttp client and an RxJava3 call adapter,
 * so that endpoints return Single. The OkHttp client uses 10-second connect and read timeouts,
 * retries on connection failure and logs full bodies. Every call builds a new client stack.
 */
package vn.garritia.sdk.data.remote.config

import android.content.Context
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ConfigService {

    fun createConfigApi(context: Context): ConfigApi {
        val gson = GsonBuilder()
            .create()
        val logging = HttpLoggingInterceptor()
        // set your desired log level
        logging.level = HttpLoggingInterceptor.Level.BODY
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(logging)
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(vn.garritia.sdk.data.remote.ServerOverride.apply("https://sdk-api.example/control-center/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(okHttpClient)
            .build()

        return retrofit.create(ConfigApi::class.java)
    }
}
