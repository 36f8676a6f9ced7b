package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the version check. platform is "ANDROID" for store installs and "APK" otherwise.
 */
public class CheckVersionRequest {
    @SerializedName("client_id")
    @Expose
    public String client_id;

    @SerializedName("version")
    @Expose
    public String version;

    @SerializedName("platform")
    @Expose
    public String platform;
}
