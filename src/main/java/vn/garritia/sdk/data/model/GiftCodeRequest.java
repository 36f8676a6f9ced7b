package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a gift code activation. giftcode holds the RSA-encrypted code, and null ids are left
 * out of the JSON.
 */
public class GiftCodeRequest {
    @SerializedName("client_id")
    @Expose
    public String client_id;

    @SerializedName("character_id")
    @Expose
    public String character_id;

    @SerializedName("giftcode")
    @Expose
    public String giftcode;

    @SerializedName("server_id")
    @Expose
    public String server_id;
}
