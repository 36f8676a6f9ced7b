package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The install attribution saved from AppsFlyer, sent with sign-in and registration bodies.
 */
public class AppsFlyerSource {
    @SerializedName("af_status")
    @Expose
    public String af_status;

    @SerializedName("media_source")
    @Expose
    public String media_source;

    @SerializedName("campaign")
    @Expose
    public String campaign;
}
