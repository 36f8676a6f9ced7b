/*
 * Small mutable user record: Gson fills id, username, region and valid status from "_id",
 * "username", "region" and "valid_status", and the setters let code change each value after
 * parsing.
 */
package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("_id")
    @Expose
    private String _id;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("region")
    @Expose
    private String region;

    /**
     * Kept as raw text; nothing here restricts it to a known set of values.
     */
    @SerializedName("valid_status")
    @Expose
    private String valid_status;


    public String getRegion() {
        return region;
    }

    public String getUsername() {
        return username;
    }

    public String getValidStatus() {
        return valid_status;
    }

    /**
     * Keeps the underscore from the "_id" key in its name, unlike the camel-case getters around
     * it.
     */
    public String get_id() {
        return _id;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setValidStatus(String valid_status) {
        this.valid_status = valid_status;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

}
