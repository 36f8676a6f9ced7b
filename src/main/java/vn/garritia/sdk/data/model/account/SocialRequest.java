package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a Google or Facebook sign-in. token is the Google ID token or the Facebook access
 * token.
 */
public class SocialRequest {
    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("token")
    @Expose
    public String token;

    @SerializedName("client_id")
    @Expose
    public String client_id;

    @SerializedName("android_sdk")
    @Expose
    public String android_sdk;

    @SerializedName("appsflyer_source")
    @Expose
    public AppsFlyerSource appsflyer_source;
}
