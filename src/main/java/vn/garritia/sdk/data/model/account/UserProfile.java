/*
 * Holds a user's profile as Gson reads it from a JSON reply: contact and identity strings, balance
 * and points, login-link and verification flags, and a list of social accounts. Getters return the
 * parsed values unchanged. Only email, the email-verified flag and username have setters, so those
 * three can be changed locally after parsing while the rest stay as received. Boxed balance and
 * point are null when their keys are absent, while each primitive boolean flag falls back to
 * false.
 */
package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.garritia.sdk.data.model.BaseResponse;

public class UserProfile extends BaseResponse<UserProfile> {

    @SerializedName("_id")
    @Expose
    private String _id;

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("avatar")
    @Expose
    private String avatar;

    /**
     * Boxed Float, so a missing balance is null rather than 0; float keeps about seven significant
     * digits, so a balance of 123456789 is stored as 123456792.
     */
    @SerializedName("balance")
    @Expose
    private Float balance;

    @SerializedName("country_code")
    @Expose
    private String countryCode;

    /**
     * Kept as raw text; no date parsing happens here.
     */
    @SerializedName("dob")
    @Expose
    private String dob;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("full_name")
    @Expose
    private String full_name;

    /**
     * The key is spelled "indentity_card_number" and must stay so for Gson to match it.
     */
    @SerializedName("indentity_card_number")
    @Expose
    private String indentity_card_number;

    /**
     * The is_* flags are primitive, so an absent key and an explicit false both read as false.
     */
    @SerializedName("is_allow_payment")
    @Expose
    private boolean is_allow_payment;

    @SerializedName("is_apple_verified")
    @Expose
    private boolean is_apple_verified;

    @SerializedName("is_default_pw")
    @Expose
    private boolean is_default_pw;

    @SerializedName("is_fb_verified")
    @Expose
    private boolean is_fb_verified;

    @SerializedName("is_gg_verified")
    @Expose
    private boolean is_gg_verified;

    @SerializedName("is_quick_play")
    @Expose
    private boolean is_quick_play;

    @SerializedName("is_sign_up")
    @Expose
    private boolean is_sign_up;

    @SerializedName("language")
    @Expose
    private String language;

    @SerializedName("phone_number")
    @Expose
    private String phone_number;

    /**
     * Boxed Long; null when "point" is absent.
     */
    @SerializedName("point")
    @Expose
    private Long point;

    @SerializedName("region")
    @Expose
    private String region;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("valid_status")
    @Expose
    private String valid_status;

    @SerializedName("is_receive_app")
    @Expose
    private boolean is_receive_app;

    @SerializedName("is_phone_verified")
    @Expose
    private boolean is_phone_verified;

    @SerializedName("is_bill_verified")
    @Expose
    private boolean is_bill_verified;

    @SerializedName("is_receive_email")
    @Expose
    private boolean is_receive_email;

    @SerializedName("is_email_verified")
    @Expose
    private boolean is_email_verified;

    @SerializedName("socialEmail")
    @Expose
    private String socialEmail;

    /**
     * Null when the reply has no "socialInfo" key and empty when it sends an empty array, so both
     * cases need handling before iterating.
     */
    @SerializedName("socialInfo")
    @Expose
    private List<UserSocialInfo> socialInfo;

    @SerializedName("hasPaymentPassword")
    @Expose
    private boolean hasPaymentPassword;

    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    public Float getBalance() {
        return balance;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return full_name;
    }

    public String getIndentityCardNumber() {
        return indentity_card_number;
    }

    public boolean getIsAllowPayment() {
        return is_allow_payment;
    }

    public boolean getIsAppleVerified() {
        return is_apple_verified;
    }

    public boolean getIsDefaultPw() {
        return is_default_pw;
    }

    public boolean getIsFbVerified() {
        return is_fb_verified;
    }

    public boolean getIsGgVerified() {
        return is_gg_verified;
    }

    public boolean getIsQuickPlay() {
        return is_quick_play;
    }

    public boolean getIsSignUp() {
        return is_sign_up;
    }

    public String getLanguage() {
        return language;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    public Long getPoint() {
        return point;
    }

    public String getRegion() {
        return region;
    }

    public String getUsername() {
        return username;
    }

    public String getValidStatus() {
        return valid_status;
    }

    /**
     * Reads through this., which behaves the same as the unqualified reads above.
     */
    public boolean getIsPhoneVerified() {
        return this.is_phone_verified;
    }

    public boolean getIsBillVerified() {
        return this.is_bill_verified;
    }

    public boolean getIsEmailVerified() {
        return this.is_email_verified;
    }

    public String get_id() {
        return _id;
    }

    public String getSocialEmail() {
        return socialEmail;
    }

    public List<UserSocialInfo> getSocialInfo() {
        return socialInfo;
    }

    /**
     * Named with an is prefix rather than getIs like the other flag getters.
     */
    public boolean isHasPaymentPassword() {
        return hasPaymentPassword;
    }

    /**
     * These setters change only this in-memory object; nothing in the class sends the new values
     * anywhere.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setIsEmailVerified(boolean isEmailVerified) {
        this.is_email_verified = isEmailVerified;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
