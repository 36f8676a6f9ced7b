package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a registration. The two acceptance flags are sent as "true" or as an empty string.
 */
public class RegisterRequest {
    @SerializedName("client_id")
    @Expose
    public String client_id;

    @SerializedName("email")
    @Expose
    public String email;

    @SerializedName("password")
    @Expose
    public String password;

    @SerializedName("is_terms_accepted")
    @Expose
    public String is_terms_accepted;

    @SerializedName("is_18age_accepted")
    @Expose
    public String is_18age_accepted;

    @SerializedName("appsflyer_source")
    @Expose
    public AppsFlyerSource appsflyer_source;
}
