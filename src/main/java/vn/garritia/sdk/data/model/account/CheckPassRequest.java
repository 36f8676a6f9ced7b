/*
 * Gson body of checkPassword, whose only JSON key is "password".
 */
package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the password check.
 */
public class CheckPassRequest {
    @SerializedName("password")
    @Expose
    public String password;
}
