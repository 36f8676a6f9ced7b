/*
 * Holds the settings payload that Gson fills from a JSON reply: switches for login methods, app
 * identity strings, which screens and links to show, tracking switches and a warning text. Each
 * private field is bound to its JSON key by @SerializedName. The public getters only return what
 * was read, and there are no setters, so values stay as the server sent them. Boolean and String
 * fields stay null when their key is absent, while ageClassification, a primitive int, falls back
 * to 0.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Passes itself as BaseResponse's type argument; the fields below are the settings keys Gson reads
 * into this object.
 */
public class SettingsResponse extends BaseResponse<SettingsResponse> {
    /**
     * Primitive int, so a missing or null "ageClassification" key leaves it at 0, which cannot be
     * told apart from a real 0 sent by the server.
     */
    @SerializedName("ageClassification")
    @Expose
    private int ageClassification;

    /**
     * The allow* flags are boxed Boolean, so each has three states: true, false, or null when the
     * key is missing; unboxing a null into boolean throws NullPointerException.
     */
    @SerializedName("allowAppleLogin")
    @Expose
    private Boolean allowAppleLogin;

    @SerializedName("allowAuthenEmail")
    @Expose
    private Boolean allowAuthenEmail;

    @SerializedName("allowAuthenPhone")
    @Expose
    private Boolean allowAuthenPhone;

    @SerializedName("allowBasicLogin")
    @Expose
    private Boolean allowBasicLogin;

    @SerializedName("allowFacebookLogin")
    @Expose
    private Boolean allowFacebookLogin;

    @SerializedName("allowGoogleLogin")
    @Expose
    private Boolean allowGoogleLogin;

    @SerializedName("allowLoginPlayFast")
    @Expose
    private Boolean allowLoginPlayFast;

    /**
     * app, appLogo and appName are copied from the reply as plain strings; no format check is done
     * here, so an empty or null value reaches callers as is.
     */
    @SerializedName("app")
    @Expose
    private String app;

    @SerializedName("appLogo")
    @Expose
    private String appLogo;

    @SerializedName("appName")
    @Expose
    private String appName;

    /**
     * Boxed like the allow* flags; null means the reply carried no "checkAgeOnLogin" value.
     */
    @SerializedName("checkAgeOnLogin")
    @Expose
    private Boolean checkAgeOnLogin;

    @SerializedName("clientId")
    @Expose
    private String clientId;

    @SerializedName("companyCode")
    @Expose
    private String companyCode;

    /**
     * The JSON key and the field are both named isVihubEnabled, but the getter drops the "is"
     * prefix and is getVihubEnabled.
     */
    @SerializedName("isVihubEnabled")
    @Expose
    private Boolean isVihubEnabled;

    @SerializedName("onesignalAppId")
    @Expose
    private String onesignalAppId;

    /**
     * Each show* flag is read independently of the url* strings below; nothing in this class
     * checks that a true flag comes with a non-null URL.
     */
    @SerializedName("showCheckAgreeTAndCAndPP")
    @Expose
    private Boolean showCheckAgreeTAndCAndPP;

    @SerializedName("showCommitEnough18")
    @Expose
    private Boolean showCommitEnough18;

    @SerializedName("showLinkCSKH")
    @Expose
    private Boolean showLinkCSKH;

    @SerializedName("showLinkMiniGame")
    @Expose
    private Boolean showLinkMiniGame;

    @SerializedName("showPlayerUpdate")
    @Expose
    private Boolean showPlayerUpdate;

    @SerializedName("showRegisterForm")
    @Expose
    private Boolean showRegisterForm;

    @SerializedName("showRequestAdvancedAccount")
    @Expose
    private Boolean showRequestAdvancedAccount;

    @SerializedName("showWarningAgeAndPlayTime")
    @Expose
    private Boolean showWarningAgeAndPlayTime;

    /**
     * The tracking* flags are boxed too; Boolean.TRUE.equals(value) tests them without failing on
     * null, while a plain if on the getter unboxes and throws when the key was absent.
     */
    @SerializedName("trackingAppsflyer")
    @Expose
    private Boolean trackingAppsflyer;

    @SerializedName("trackingFirebase")
    @Expose
    private Boolean trackingFirebase;

    @SerializedName("trackingForbiddenWords")
    @Expose
    private Boolean trackingForbiddenWords;

    @SerializedName("updateInvoiceInfomation")
    @Expose
    private Boolean updateInvoiceInfomation;

    /**
     * The url* strings are returned untouched; no parsing or validation of them happens in this
     * class.
     */
    @SerializedName("urlCheckAgreeTAndCAndPP")
    @Expose
    private String urlCheckAgreeTAndCAndPP;

    @SerializedName("urlLinkCSKH")
    @Expose
    private String urlLinkCSKH;

    @SerializedName("urlLinkMiniGame")
    @Expose
    private String urlLinkMiniGame;

    @SerializedName("urlRequestCloseAccount")
    @Expose
    private String urlRequestCloseAccount;

    /**
     * Free text from the reply; null if the key is absent.
     */
    @SerializedName("warningMessage")
    @Expose
    private String warningMessage;

    /**
     * Returns 0 both when the server sent 0 and when it sent nothing, since the field is
     * primitive.
     */
    public int getAgeClassification() {
        return ageClassification;
    }

    /**
     * Returns the boxed value; callers unboxing it or comparing with == must handle null first.
     */
    public Boolean getAllowAppleLogin() {
        return allowAppleLogin;
    }

    public Boolean getAllowAuthenEmail() {
        return allowAuthenEmail;
    }

    public Boolean getAllowAuthenPhone() {
        return allowAuthenPhone;
    }

    public Boolean getAllowBasicLogin() {
        return allowBasicLogin;
    }

    public Boolean getAllowFacebookLogin() {
        return allowFacebookLogin;
    }

    public Boolean getAllowGoogleLogin() {
        return allowGoogleLogin;
    }

    public Boolean getAllowLoginPlayFast() {
        return allowLoginPlayFast;
    }

    public String getApp() {
        return app;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppName() {
        return appName;
    }

    public Boolean getCheckAgeOnLogin() {
        return checkAgeOnLogin;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public String getOnesignalAppId() {
        return onesignalAppId;
    }

    public Boolean getShowCheckAgreeTAndCAndPP() {
        return showCheckAgreeTAndCAndPP;
    }

    public Boolean getShowCommitEnough18() {
        return showCommitEnough18;
    }

    public Boolean getShowLinkCSKH() {
        return showLinkCSKH;
    }

    public Boolean getShowLinkMiniGame() {
        return showLinkMiniGame;
    }

    public Boolean getShowPlayerUpdate() {
        return showPlayerUpdate;
    }

    public Boolean getShowRegisterForm() {
        return showRegisterForm;
    }

    public Boolean getShowRequestAdvancedAccount() {
        return showRequestAdvancedAccount;
    }

    public Boolean getShowWarningAgeAndPlayTime() {
        return showWarningAgeAndPlayTime;
    }

    public Boolean getTrackingAppsflyer() {
        return trackingAppsflyer;
    }

    public Boolean getTrackingFirebase() {
        return trackingFirebase;
    }

    public Boolean getUpdateInvoiceInfomation() {
        return updateInvoiceInfomation;
    }

    public String getUrlCheckAgreeTAndCAndPP() {
        return urlCheckAgreeTAndCAndPP;
    }

    public String getUrlLinkCSKH() {
        return urlLinkCSKH;
    }

    public String getUrlLinkMiniGame() {
        return urlLinkMiniGame;
    }

    public String getUrlRequestCloseAccount() {
        return urlRequestCloseAccount;
    }

    /**
     * Getter for the isVihubEnabled field; may return null like the other boxed flags.
     */
    public Boolean getVihubEnabled() {
        return isVihubEnabled;
    }

    public String getWarningMessage() {
        return warningMessage;
    }
}
