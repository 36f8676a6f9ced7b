/*
 * Builds Retrofit service proxies for the SDK's identity and payment APIs. The base URL is chosen
 * from the mode stored in preferences (DEV, STAG, otherwise production) and passed through
 * ServerOverride before createService wires Gson, the RxJava 3 call adapter and an OkHttp client
 * carrying AuthInterceptor and HTTP logging. Each isSuccess overload treats a null response as
 * failure and otherwise returns that response's status flag.
 */
package vn.garritia.sdk.data.remote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import vn.garritia.sdk.BuildConfig;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.BaseResponse;
import vn.garritia.sdk.data.model.ForgotPassResponse;
import vn.garritia.sdk.data.model.PackageItemResponse;
import vn.garritia.sdk.data.model.account.BaseUpdateResponse;
import vn.garritia.sdk.data.model.account.UserProfile;

public class ServiceUtils {

    /**
     * Builds against the dev identity URL passed straight to createService, skipping both the
     * stored mode and ServerOverride; the boolean argument does not affect the result.
     */
    public static VSService createSgameService(boolean ignoredFlag) {
        return createService(VSService.class, "https://api.dev.sdk.example/id/vihub-api/");
    }

    public static boolean isSuccess(BaseResponse res) {
        return res != null && res.getStatus();
    }

    /**
     * Any mode other than DEV or STAG, including an unknown one, selects the production identity
     * host.
     */
    public static VSService createSgameService() {
        String baseUrl;
        String mode = VS.Companion.getInstance().getPref().getString(PreferenceUtils.MODE);
        if (mode.equals(VS.SdkMode.DEV.toString())) {
            baseUrl = "https://api.dev.sdk.example/id/vihub-api/";
        } else if (mode.equals(VS.SdkMode.STAG.toString())) {
            baseUrl = "https://api.staging.sdk.example/id/vihub-api/";
        } else {
            baseUrl = "https://id-api.sdk.example/";
        }

        return createService(VSService.class, ServerOverride.apply(baseUrl));
    }

    public static boolean isSuccess(BaseUpdateResponse res) {
        return res != null && res.getStatus();
    }

    public static boolean isSuccess(UserProfile res) {
        return res != null && res.getStatus();
    }

    public static boolean isSuccess(ForgotPassResponse res) {
        return res != null && res.getStatus();
    }

    /**
     * Same mode rule as createSgameService, applied to the payment hosts; both return the same
     * VSService interface type.
     */
    public static VSService createPaymentService() {
        String baseUrl;
        String mode = VS.Companion.getInstance().getPref().getString(PreferenceUtils.MODE);
        if (mode.equals(VS.SdkMode.DEV.toString())) {
            baseUrl = "https://api.dev.sdk.example/pay/vipayment-api/";
        } else if (mode.equals(VS.SdkMode.STAG.toString())) {
            baseUrl = "https://api.staging.sdk.example/pay/vipayment-api/";
        } else {
            baseUrl = "https://payment-api.sdk.example/";
        }

        return createService(VSService.class, ServerOverride.apply(baseUrl));
    }

    /**
     * Each call builds a new Gson, OkHttp client and Retrofit instance, so every service gets its
     * own connection pool and its own AuthInterceptor, whose lock serializes refreshes only within
     * that service. Retrofit rejects a baseUrl that does not end in a slash.
     */
    public static <T> T createService(Class<T> serviceClass, String baseUrl) {
        // DataDeserializer is registered only for List<PackageItemResponse>; every other type uses
        // Gson's default mapping.
        Type packageListType = new TypeToken<List<PackageItemResponse>>() {
        }.getType();

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(packageListType, new DataDeserializer())
                .create();
        AuthInterceptor authInterceptor = new AuthInterceptor();

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Bodies carry passwords and tokens: they are logged only in debug builds.
        httpLoggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Keep tokens out of the log
        httpLoggingInterceptor.redactHeader("Authorization");
        httpLoggingInterceptor.redactHeader("refresh_token");
        // AuthInterceptor is added first, so it wraps the logging interceptor: each proceed call
        // it makes, including a retry after a refresh, is logged separately with the auth headers
        // already set. Connect and read timeouts are 15 seconds each.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(authInterceptor)
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .client(okHttpClient)
                .build();

        return retrofit.create(serviceClass);
    }
}
