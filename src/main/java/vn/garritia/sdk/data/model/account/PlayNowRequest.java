package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a guest ("play now") sign-in, sent with type "PLAY_NOW" and the device id.
 */
public class PlayNowRequest {
    @SerializedName("client_id")
    @Expose
    public String client_id;

    @SerializedName("device_id")
    @Expose
    public String device_id;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("appsflyer_source")
    @Expose
    public AppsFlyerSource appsflyer_source;
}
