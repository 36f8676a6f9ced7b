package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a social account unlink. type is "GOOGLE" or "FACEBOOK".
 */
public class AccountUnlinkingRequest {
    @SerializedName("type")
    @Expose
    public String type;
}
