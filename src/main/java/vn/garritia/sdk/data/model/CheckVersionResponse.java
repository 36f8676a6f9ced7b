/*
 * Gson model for the app version check: whether an update exists and whether it is forced, the
 * minimum and maximum versions, the platform, a message text, the update type and a download URL.
 * It extends BaseResponse, so the envelope fields share the same object.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * With itself as the type argument, the nested "data" object is parsed as another
 * CheckVersionResponse that carries these version fields.
 */
public class CheckVersionResponse extends BaseResponse<CheckVersionResponse>{

    /**
     * Read through getIsForceUpgrade; it is false when the key is missing, so an absent flag never
     * forces an upgrade.
     */
    @SerializedName("isForceUpgrade")
    @Expose
    private boolean isForceUpgrade;
    /**
     * The version bounds are kept as raw strings; any comparison against the installed version is
     * done by the caller.
     */
    @SerializedName("maxVersion")
    @Expose
    private String maxVersion;
    @SerializedName("minVersion")
    @Expose
    private String minVersion;
    @SerializedName("platform")
    @Expose
    private String platform;
    @SerializedName("text")
    @Expose
    private String text;
    /**
     * Also defaults to false, so a reply without this key reads as having no new version.
     */
    @SerializedName("thereIsNewVersion")
    @Expose
    private boolean thereIsNewVersion;
    @SerializedName("updateType")
    @Expose
    private String updateType;
    /**
     * The update link as the server sends it; it is not checked here.
     */
    @SerializedName("url")
    @Expose
    private String url;

    public boolean getIsForceUpgrade() {
        return isForceUpgrade;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public String getText() {
        return text;
    }

    public boolean getThereIsNewVersion() {
        return thereIsNewVersion;
    }

    public String getUpdateType() {
        return updateType;
    }

    public String getUrl() {
        return url;
    }
}
