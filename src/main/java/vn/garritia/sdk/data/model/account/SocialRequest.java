package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a Google or Facebook sign-in: the link body's type, token, client_id and android_sdk,
 * plus the install's AppsFlyer source.
 */
public class SocialRequest extends AccountLinkingRequest {
    @SerializedName("appsflyer_source")
    @Expose
    public AppsFlyerSource appsflyer_source;
}
