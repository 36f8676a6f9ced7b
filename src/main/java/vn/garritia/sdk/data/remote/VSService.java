/*
 * Retrofit turns each annotated method into an HTTP request against the base URL it was built
 * with. Request bodies are either Gson request classes or string maps, and each reply is parsed
 * into its response model. Nothing is sent until the returned Observable or Single is subscribed,
 * and each subscription sends the request again.
 */
package vn.garritia.sdk.data.remote;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import vn.garritia.sdk.data.model.AnnouncementResponse;
import vn.garritia.sdk.data.model.BaseResponse;
import vn.garritia.sdk.data.model.CaptchaResponse;
import vn.garritia.sdk.data.model.CheckVersionRequest;
import vn.garritia.sdk.data.model.CheckVersionResponse;
import vn.garritia.sdk.data.model.CreateTransactionRequest;
import vn.garritia.sdk.data.model.ForgotPassResponse;
import vn.garritia.sdk.data.model.GiftCodeRequest;
import vn.garritia.sdk.data.model.GiftCodeResponse;
import vn.garritia.sdk.data.model.IAPPackageResponse;
import vn.garritia.sdk.data.model.LogOutResponse;
import vn.garritia.sdk.data.model.LoginResponse;
import vn.garritia.sdk.data.model.RegisterResponse;
import vn.garritia.sdk.data.model.SettingsResponse;
import vn.garritia.sdk.data.model.TransactionResponse;
import vn.garritia.sdk.data.model.TranslateResponse;
import vn.garritia.sdk.data.model.UploadResponse;
import vn.garritia.sdk.data.model.VerifyCaptchaResponse;
import vn.garritia.sdk.data.model.account.AccountLinkResponse;
import vn.garritia.sdk.data.model.account.AccountLinkingRequest;
import vn.garritia.sdk.data.model.account.AccountUnlinkingRequest;
import vn.garritia.sdk.data.model.account.AccountUnlinkingResponse;
import vn.garritia.sdk.data.model.account.AuthChangePassResponse;
import vn.garritia.sdk.data.model.account.BaseUpdateResponse;
import vn.garritia.sdk.data.model.account.CheckPassRequest;
import vn.garritia.sdk.data.model.account.CheckPassResponse;
import vn.garritia.sdk.data.model.account.PlayNowRequest;
import vn.garritia.sdk.data.model.account.RegisterRequest;
import vn.garritia.sdk.data.model.account.SocialRequest;
import vn.garritia.sdk.data.model.account.TopUpGameResponse;
import vn.garritia.sdk.data.model.account.TopUpResponse;
import vn.garritia.sdk.data.model.account.UpdateAccountResponse;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.data.model.account.VerifyAccountResponse;

/**
 * The identity and payment server calls. ServiceUtils builds it for either base URL: the payment
 * calls (getIapPackages, topUpGame, createTransaction, paymentIpn) go through
 * createPaymentService, the rest through createSgameService. Paths are relative, so they are
 * appended to the base URL's path. Observable is used where callers subscribe an Observer, Single
 * where they block on the result.
 */
public interface VSService {

    // --- Auth

    /**
     * A raw Map, because callers pass both {@code Map<String, Object>} and
     * {@code Map<String, String>}.
     */
    @POST("login")
    Observable<LoginResponse> login(@Body Map body);

    /**
     * Guest sign-in. It returns the same LoginResponse as login, so callers handle both replies in
     * one way.
     */
    @POST("play-now")
    Observable<LoginResponse> playNow(@Body PlayNowRequest body);

    /**
     * SocialRequest inherits type and token from AccountLinkingRequest, so one body shape serves
     * both Google and Facebook.
     */
    @POST("sign-in-social")
    Observable<LoginResponse> signInSocial(@Body SocialRequest body);

    @POST("register")
    Observable<RegisterResponse> register(@Body RegisterRequest body);

    /**
     * Returns only the bare envelope, with no typed payload declared.
     */
    @POST("verify")
    Observable<BaseResponse> verify(@Body Map<String, String> body);

    @POST("resend-verify-code")
    Observable<BaseResponse> resendVerifyCode(@Body Map<String, String> body);

    @POST("forgot-password")
    Observable<ForgotPassResponse> forgotPassword(@Body Map<String, String> body);

    /**
     * verifyUnlockAcc returns this same reply type, so a password reset and an unlock confirmation
     * are read the same way.
     */
    @POST("auth-change-pass")
    Observable<AuthChangePassResponse> authChangePass(@Body Map<String, String> body);

    /**
     * Sends the unlock request. The result is confirmed later through verifyUnlockAcc.
     */
    @POST("unlock-account")
    Observable<BaseUpdateResponse> unlockAccount(@Body Map<String, String> body);

    @POST("verify-unlock-acc")
    Observable<AuthChangePassResponse> verifyUnlockAcc(@Body Map<String, String> body);

    /**
     * Takes no body and no parameters.
     */
    @POST("log-out")
    Observable<LogOutResponse> logOut();

    // --- Profile and account

    @GET("user-profile")
    Observable<UserProfile> getUserProfile();

    /**
     * The same request as getUserProfile, for callers that block on the result.
     */
    @GET("user-profile")
    Single<UserProfile> getUserProfile1();

    @POST("update-profile")
    Observable<BaseUpdateResponse> updateProfile(@Body Map<String, String> body);

    /**
     * Returns the bare envelope, unlike updateProfile, which returns BaseUpdateResponse.
     */
    @POST("update-optional-profile")
    Observable<BaseResponse> updateOptionalProfile(@Body Map<String, String> body);

    @Multipart
    @POST("upload-file")
    Observable<UploadResponse> uploadFile(@Part MultipartBody.Part file);

    @POST("update-account")
    Observable<UpdateAccountResponse> updateAccount(@Body Map<String, String> body);

    @POST("account-verify-otp")
    Observable<VerifyAccountResponse> accountVerifyOtp(@Body Map<String, String> body);

    @POST("account-renewal-billing")
    Observable<VerifyAccountResponse> accountRenewalBilling(@Body Map<String, String> body);

    /**
     * Uses a typed body instead of a map, so the only key sent is "password".
     */
    @POST("check-password")
    Observable<CheckPassResponse> checkPassword(@Body CheckPassRequest body);

    @POST("change-password")
    Observable<BaseUpdateResponse> changePassword(@Body Map<String, String> body);

    @GET("check-block-account")
    Observable<BaseResponse> checkBlockAccount();

    @POST("block-account")
    Observable<BaseResponse> blockAccount(@Body Map<String, String> body);

    @GET("captcha")
    Observable<CaptchaResponse> getCaptcha();

    /**
     * The map is sent as JSON. The captchaId from getCaptcha and the user's answer go in it.
     */
    @POST("verify-captcha")
    Observable<VerifyCaptchaResponse> verifyCaptcha(@Body Map<String, String> body);

    /**
     * Returns AccountLinkResponse, whose data is left as untyped JSON.
     */
    @POST("link-social")
    Observable<AccountLinkResponse> linkSocial(@Body AccountLinkingRequest body);

    @POST("unlink-social")
    Observable<AccountUnlinkingResponse> unlinkSocial(@Body AccountUnlinkingRequest body);

    // --- Misc

    @GET("settings")
    Observable<SettingsResponse> getSettings(@Query("client_id") String clientId);

    /**
     * Returns a Single, so the caller can block on the version check.
     */
    @POST("check-version-force-update")
    Single<CheckVersionResponse> checkVersionForceUpdate(@Body CheckVersionRequest body);

    /**
     * Each map entry becomes one query parameter. Retrofit throws if a key or value is null.
     */
    @GET("translate")
    Single<TranslateResponse> getTranslate(@QueryMap Map<String, String> params);

    @GET("announcement")
    Single<AnnouncementResponse> getAnnouncement(@Query("client_id") String clientId);

    /**
     * giftcode in the body must already be encrypted before this call.
     */
    @POST("active-gift-code")
    Single<GiftCodeResponse> activeGiftCode(@Body GiftCodeRequest body);

    /**
     * This sits outside the payment group, so it goes to the identity server.
     */
    @POST("top-up-vi-xu")
    Observable<TopUpResponse> topUpViXu(@Body Map<String, String> body);

    // --- Payment

    @GET("iap-packages")
    Single<IAPPackageResponse> getIapPackages(@QueryMap Map<String, String> params);

    /**
     * With Object values, Gson writes numbers and booleans as JSON numbers and booleans instead of
     * quoted strings.
     */
    @POST("top-up-game")
    Observable<TopUpGameResponse> topUpGame(@Body Map<String, Object> body);

    @POST("create-transaction")
    Observable<TransactionResponse> createTransaction(@Body CreateTransactionRequest body);

    /**
     * Returns the same TransactionResponse as createTransaction.
     */
    @POST("payment-ipn")
    Observable<TransactionResponse> paymentIpn(@Body Map<String, Object> body);
}
