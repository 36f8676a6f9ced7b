/*
 * Attaches the stored access token and client headers to each outgoing request and, when the JSON
 * body reports error_code 401 or 91, renews the token through a separate refresh-token call and
 * resends the request once. intercept reads tokens from the SDK preferences and buffers the
 * response body so it can be inspected and still handed on. It leaves renewal to refreshToken,
 * which posts to the mode-dependent identity host and stores the new tokens through
 * getAccessToken. The preferences are the shared state: tokens written there are seen by later
 * requests and by threads waiting on the same lock. A body error_code of 3 triggers a toast and
 * logout on the main thread.
 */
package vn.garritia.sdk.data.remote;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.annotations.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.helpers.LocaleHelper;
import vn.garritia.sdk.helpers.VSHelper;
import vn.garritia.sdk.ui.widget.CustomToast;

public class AuthInterceptor implements Interceptor {

    /**
     * Separate client for the refresh call; a plain OkHttpClient has no application interceptors,
     * so the refresh request does not pass back through this interceptor.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Any language code other than the four handled here, as well as English itself, yields en-US.
     */
    private String getAcceptLanguage(String lang) {
        String acceptLanguage = "en-US";
        if (lang.equals(LocaleHelper.VIETNAMESE)) {
            acceptLanguage = "vi-VN";
        } else if (lang.equals(LocaleHelper.ENGLISH)) {
            acceptLanguage = "en-US";
        } else if (lang.equals(LocaleHelper.THAILAND)) {
            acceptLanguage = "th-TH";
        } else if (lang.equals(LocaleHelper.CHINESE)) {
            acceptLanguage = "zh-CN";
        }
        return acceptLanguage;
    }

    /**
     * Stores the token set from a refresh response's data object and returns the new access token.
     * expired_login_time is an absolute epoch-millisecond deadline set five minutes before real
     * expiry: with expires_in 3600 it is now + 3,600,000 − 300,000, so 55 minutes ahead. A missing
     * key throws JSONException, which refreshToken turns into an IOException.
     */
    private String getAccessToken(JSONObject json) throws JSONException {
        PreferenceUtils preferenceUtils = VS.Companion.getInstance().getPref();
        String newAccessToken = json.getString("access_token");
        long expiredTimeLong = json.getLong("expires_in");
        Long expiredTime = Long.valueOf(expiredTimeLong);
        String newRefreshToken = json.getString("refresh_token");
        Long refreshExpiredTime = json.getLong("refresh_expires_in");
        Long currentTime = System.currentTimeMillis() + (expiredTime * 1000) - 1000 * 60 * 5;
        preferenceUtils.saveString("access_token", newAccessToken);
        preferenceUtils.saveString("expires_in", String.valueOf(expiredTime));
        preferenceUtils.saveString("refresh_token", newRefreshToken);
        preferenceUtils.saveString("refresh_expires_in", String.valueOf(refreshExpiredTime));
        preferenceUtils.saveString("expired_login_time", String.valueOf(currentTime));
        return newAccessToken;
    }

    /**
     * True when no deadline is stored or the clock has passed it; since getAccessToken sets the
     * deadline five minutes early, a token counts as expired slightly before the server would
     * reject it.
     */
    private boolean isAccessTokenExpired() {
        String expiredTime = VS.Companion.getInstance().getPref().getString("expired_login_time");
        if (expiredTime == null || expiredTime.isEmpty()) return true;
        return System.currentTimeMillis() > Long.parseLong(expiredTime);
    }

    /**
     * Calls the refresh endpoint synchronously, sending the current access and refresh tokens as
     * headers with an empty JSON body. Returns the new access token only when the HTTP call
     * succeeds, status is true and error_code is 0; otherwise it returns null. Any exception, from
     * JSON parsing or the network, is rethrown as an IOException with a localized message, which
     * OkHttp passes up to the caller of the original request.
     */
    private String refreshToken() throws IOException {
        Context context = VS.Companion.getInstance().getContext();
        try {
            PreferenceUtils preferenceUtils = VS.Companion.getInstance().getPref();
            String accessToken = preferenceUtils.getString("access_token");
            String refreshToken = preferenceUtils.getString("refresh_token");
            String acceptLanguage = getAcceptLanguage(LocaleHelper.getLang(context));

            if (refreshToken.isEmpty() || accessToken == null || accessToken.isEmpty()) {
                return null;
            }

            String baseUrl;
            String mode = VS.Companion.getInstance().getPref().getString("mode");

            // STAG picks the staging host, DEV the dev host, and PROD or any other value, such as
            // an unknown mode, the production host.
            if (mode.equals(VS.SdkMode.STAG.toString())) {
                baseUrl = "https://api.staging.sdk.example/id/vihub-api/";
            } else if (mode.equals(VS.SdkMode.PROD.toString()) || !mode.equals(VS.SdkMode.DEV.toString())) {
                baseUrl = "https://id-api.sdk.example/";
            } else {
                baseUrl = "https://api.dev.sdk.example/id/vihub-api/";
            }
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create("{}", JSON);
            String user_agent = "Android/" + Build.VERSION.RELEASE + " " + Build.MODEL + " " + Build.MANUFACTURER + " " + VS.Companion.getDeviceName();
            Request refreshRequest = new Request.Builder()
                    .url(ServerOverride.apply(baseUrl) + "v1/auth/refresh-token")
                    .post(body)
                    .header("Authorization", "Bearer " + accessToken)
                    .header("refresh-token", refreshToken)
                    .header("Accept-Language", acceptLanguage)
                    .header("User-Agent", user_agent)
                    .build();
            // Blocks the calling thread; when reached from intercept this happens while that
            // thread holds the interceptor's lock, so other 401 handlers wait for it.
            Response refreshResponse = client.newCall(refreshRequest).execute();
            if (refreshResponse.isSuccessful()) {
                String jsonString = refreshResponse.body().string();
                JSONObject json = new JSONObject(jsonString);
                boolean refreshTokenStatus = json.getBoolean("status");
                if (!refreshTokenStatus) {
                    return null;
                }
                int refreshTokenErrorCode = json.getInt("error_code");
                if (refreshTokenErrorCode == 0) {
                    JSONObject jsonData = json.getJSONObject("data");
                    return getAccessToken(jsonData);
                }
            } else {
                // The success path releases the response by reading the body with string(); this
                // branch does not read it, so it closes the response directly.
                refreshResponse.close();
            }
        } catch (Exception e) {
            throw new IOException(context.getString(R.string.err_refresh_token_fail), e);
        }
        return null;
    }

    /**
     * Adds auth headers, sends the request, then decides from the body's error_code whether to
     * refresh and retry (401 or 91), log the user out (3) or pass the response on. When no retry
     * happens, the response handed back carries a rebuilt body, since reading error_code consumes
     * the original one.
     */
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originalRequest = chain.request();
        PreferenceUtils preferenceUtils = VS.Companion.getInstance().getPref();
        Context context = VS.Companion.getInstance().getContext();
        String accessToken = preferenceUtils.getString("access_token");
        String refreshToken = preferenceUtils.getString("refresh_token");
        String acceptLanguage = getAcceptLanguage(LocaleHelper.getLang(context));
        // With no stored access token the request goes out unchanged and its response is not
        // inspected for error codes.
        if (accessToken == null) {
            return chain.proceed(originalRequest);
        }
        String user_agent = "Android/" + Build.VERSION.RELEASE + " " + Build.MODEL + " " + Build.MANUFACTURER + " " + VS.Companion.getDeviceName();
        Request newRequest = originalRequest.newBuilder()
                .header("Authorization", "Bearer " + accessToken)
                .header("refresh_token", refreshToken)
                .header("Accept-Language", acceptLanguage)
                .header("User-Agent", user_agent)
                .build();
        Response response = chain.proceed(newRequest);

        // string() reads and closes the whole body, so its text is copied into newResponseBody for
        // downstream readers; a missing body becomes an empty string.
        ResponseBody rawResponseBody = response.body();
        String responseBodyString;
        if (rawResponseBody != null) {
            responseBodyString = rawResponseBody.string();
        } else {
            responseBodyString = "";
        }

        ResponseBody newResponseBody = ResponseBody.create(responseBodyString,
                rawResponseBody != null ? rawResponseBody.contentType() : null);
        Response newResponse = response.newBuilder().body(newResponseBody).build();

        // -1 means no code: it stays so for a body that is not a JSON object, including the empty
        // string, and optInt returns it when error_code is absent or not convertible to an int.
        int errorCode = -1;
        try {
            JSONObject jsonObject = new JSONObject(responseBodyString);
            errorCode = jsonObject.optInt("error_code", -1);
        } catch (JSONException e) {
            // Toasts must be shown on the main thread and intercept runs on whichever thread
            // executes the call, so the toast is posted through a main-looper Handler.
            new Handler(Looper.getMainLooper()).post(() -> {
                Context ctx = VS.Companion.getInstance().getContext();
                CustomToast.showToast(ctx, ctx.getString(R.string.err_some_thing_wrong), CustomToast.ERROR);
            });
        }

        if (errorCode == 401 || errorCode == 91) {
            // Closed before the retry so the first exchange's connection is released before
            // chain.proceed is called again.
            newResponse.close();
            // Concurrent 401s on this interceptor refresh one at a time. A token that another
            // thread renewed while this one waited is retried as it is; the token this request
            // sent is refreshed, expired here or not, since the server refused it.
            synchronized (this) {
                String storedAccessToken = preferenceUtils.getString("access_token");
                if (storedAccessToken != null) {
                    // If this request sent token A and the store still holds A, A is refreshed; if
                    // another thread already stored B and B is before its deadline, B is reused
                    // without a second refresh call.
                    String newAccessToken = accessToken.equals(storedAccessToken) || isAccessTokenExpired() ? refreshToken() : storedAccessToken;
                    // A null refresh result means no retry; execution falls through to the error-3
                    // check and returns newResponse.
                    if (newAccessToken != null) {
                        newRequest = originalRequest.newBuilder()
                                .header("Authorization", "Bearer " + newAccessToken)
                                .header("refresh_token", refreshToken)
                                .header("Accept-Language", acceptLanguage)
                                .header("User-Agent", user_agent)
                                .build();
                        // The retry's response is returned as is: its body is not inspected, so a
                        // second 401 does not trigger another refresh.
                        return chain.proceed(newRequest);
                    }
                }
            }
        }
        // The logout is posted to the main thread and runs after the toast; the response itself is
        // still returned to the caller.
        if (errorCode == 3) {
            new Handler(Looper.getMainLooper()).post(() -> {
                String msg = VS.Companion.getStringResource(R.string.msg_err_locked_account);
                Context ctx = VS.Companion.getInstance().getContext();
                CustomToast.showToast(ctx, msg, CustomToast.ERROR);
                new VSHelper(ctx).handleLogout();
            });
        }

        return newResponse;
    }
}
