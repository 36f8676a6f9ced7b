/*
 * Keeps the SDK's settings, session tokens and tracking values in a single private Android
 * SharedPreferences file, read and written as strings. Callers build an instance from a Context,
 * then read with one of the two getString overloads and write with saveString, remove or clear.
 * Writes go through apply, so the in-memory values change at once and the disk write happens in
 * the background. clear drops only the login session keys and keeps configuration and tracking
 * values.
 */
package vn.garritia.sdk.data.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class PreferenceUtils {
    /**
     * Every instance opens this same file name, so values saved through one instance can be read
     * through any other instance in the process.
     */
    public static final String PREF_NAME = "ths_sdk_pref";

    /**
     * Keys for flags that control which screens and prompts the SDK shows, such as the floating
     * button, password and player update prompts, the age notice and the support and mini-game
     * links.
     */
    public static final String KEY_COMPANY_CODE = "company_code";
    public static final String KEY_LANGUAGE = "language_setting";
    public static final String KEY_SHOW_FLOAT_BUTTON = "show_float_button";
    public static final String KEY_SHOW_PASS_UPDATE = "show_password_update";
    public static final String KEY_PLAYER_UPDATE = "show_player_update";
    public static final String KEY_SHOW_REQUEST_ORDER_INFO = "show_request_order_info";
    public static final String KEY_SHOW_REQUEST_ADVANCED_ACCOUNT = "show_request_advanced_account";
    public static final String KEY_SHOW_REGISTER_FORM = "show_register_form";
    public static final String KEY_SHOW_COMMIT_ENOUGH_18 = "show_commit_enough_18";
    public static final String KEY_SHOW_CHECK_AGREE_TCPP = "show_check_agree_tcpp";
    public static final String KEY_SHOW_AGE_PLAY_TIME = "show_age_play_time";
    public static final String KEY_AGE_PLAY_TIME_WARNING = "age_play_time_warning";
    public static final String KEY_SHOW_LINK_CSKH = "show_link_cskh";
    public static final String KEY_SHOW_LINK_MINI_GAME = "show_link_mini_game";

    /**
     * Keys for which login methods and verification steps are allowed, plus the terms and
     * account-closure URLs and game age settings that go with them.
     */
    public static final String KEY_ALLOW_LOGIN_PLAYFAST = "allow_login_playfast";
    public static final String KEY_ALLOW_GOOGLE = "allow_google_login";
    public static final String KEY_ALLOW_FACEBOOK = "allow_facebook_login";
    public static final String KEY_ALLOW_BASIC_LOGIN = "allow_basic_login";
    public static final String KEY_ALLOW_VERIFY_PHONE = "allow_verify_phone";
    public static final String KEY_ALLOW_VERIFY_EMAIL = "allow_verify_email";
    public static final String KEY_URL_CHECK_AGREE_TCPP = "url_check_agree_tcpp";
    public static final String KEY_URL_REQUEST_CLOSE_ACCOUNT = "url_request_close_account";
    public static final String KEY_GAME_AGE = "game_age";
    public static final String KEY_LINK_CSKH = "link_cskh";
    public static final String KEY_LINK_MINI_GAME = "link_mini_game";

    /**
     * Keys for the client credentials, SDK mode and the signed-in account's state, such as
     * username, linked account, KYC, bill verification and sign-up flags.
     */
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_SECRET = "client_secret";
    public static final String MODE = "mode";
    public static final String KEY_USER_NAME = "username";
    public static final String KEY_ACCOUNT_LINK = "account_link";
    public static final String KEY_IS_UPDATED_KYC = "is_updated_kyc";
    public static final String KEY_IS_BILL_VERIFIED = "is_bill_verified";
    public static final String KEY_IS_SIGN_UP = "is_sign_up";
    public static final String KEY_CHECK_AGE = "check_age_login";

    /**
     * Keys for token and login expiry values; clear removes all three when the session ends.
     */
    public static final String KEY_EXPIRED_TIME = "expires_in";
    public static final String KEY_REFRESH_EXPIRED_TIME = "refresh_expires_in";
    public static final String KEY_EXPIRED_LOGIN_TIME = "expired_login_time";

    // Tracking feature
    public static final String KEY_AF_STATUS = "key_af_status";
    /**
     * Keys for attribution and analytics values, such as media source, campaign, device id and the
     * switches for Firebase Analytics and AppsFlyer tracking.
     */
    public static final String KEY_MEDIA_SOURCE = "key_media_source";
    public static final String KEY_ONE_SIGNAL_APP_ID = "onesignal_app_id";
    public static final String KEY_CAMPAIGN = "key_campaign";
    public static final String KEY_CUSTOMER_USER_ID = "custom_user_id";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_GAME_NAME = "game_name";
    public static final String KEY_TRACKING_FIREBASE_ANALYTICS = "tracking_firebase_analytics";
    public static final String KEY_TRACKING_APPSFLYER = "tracking_appsflyer";

    /**
     * Keys for the in-app purchase product list and the last purchase JSON response; clear removes
     * only the response.
     */
    public static final String KEY_IAP_PRODUCTS = "iap_products";
    public static final String KEY_IAP_JSON_RESPONSE = "iap_json_response";

    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";

    /**
     * Keys for the cached user object and for payment order id, language, method and currency.
     */
    public static final String KEY_USER_OBJECT = "user_object";
    public static final String ORDER_ID = "order_id";
    public static final String PAYMENT_LANG = "language";
    public static final String PAYMENT_METHOD = "method";
    public static final String PAYMENT_CURRENCY = "currency";

    /**
     * Shared handle set once in the constructor; the class keeps no other state.
     */
    private final SharedPreferences sharedPreferences;

    /**
     * Treats a stored empty string the same as a missing key. For example, if "language_setting"
     * holds "" and the default is "vi", the call returns "vi" instead of "".
     */
    public String getString(String key, String defaultValue) {
        String data = sharedPreferences.getString(key, defaultValue);
        if (data == null || data.isEmpty()) {
            return defaultValue;
        }
        // At this point the stored value is known to be non-empty, and this second read returns
        // that same value.
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Unlike the two-argument overload, this one returns an empty string that is stored unchanged,
     * and it returns "" for a missing key.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    /**
     * The file is opened with Context.MODE_PRIVATE, so only the host app can read it.
     */
    public PreferenceUtils(Context context) throws GeneralSecurityException, IOException {
        // The constructor declares GeneralSecurityException and IOException, so every caller must
        // catch or declare them.
        sharedPreferences = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Ends the login session by removing the access and refresh tokens, the three expiry values,
     * the cached purchase response, the username and the user object. Settings, allow flags,
     * client credentials and tracking keys stay in the file.
     */
    public void clear(){

        @SuppressLint("CommitPrefEdits")
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each apply writes whatever changes are pending on the shared editor. The removals
        // therefore take effect one by one, and all keys are gone from memory once the method
        // returns.
        editor.remove(KEY_ACCESS_TOKEN).apply();
        editor.remove(KEY_REFRESH_TOKEN).apply();
        editor.remove(KEY_EXPIRED_TIME).apply();
        editor.remove(KEY_REFRESH_EXPIRED_TIME).apply();
        editor.remove(KEY_EXPIRED_LOGIN_TIME).apply();
        editor.remove(KEY_IAP_JSON_RESPONSE).apply();
        editor.remove(KEY_USER_NAME).apply();
        editor.remove(KEY_USER_OBJECT).apply();
    }

    /**
     * Removing a key that is not stored leaves the file unchanged.
     */
    public void remove(String key){
        @SuppressLint("CommitPrefEdits")
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key).apply();
    }

    /**
     * Android treats a null value as a removal of the key, so saving null has the same effect as
     * remove(key).
     */
    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value).apply();
    }

}
