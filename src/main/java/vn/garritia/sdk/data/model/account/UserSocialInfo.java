package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One social account entry of the profile. connected is a primitive, so a missing key reads as
 * not connected.
 */
public class UserSocialInfo {
    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("connected")
    @Expose
    public boolean connected;

    @SerializedName("fullname")
    @Expose
    public String fullname;

    @SerializedName("email")
    @Expose
    public String email;
}
