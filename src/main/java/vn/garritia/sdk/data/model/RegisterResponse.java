/*
 * Gson model for the registration reply, holding the new account's email and server id along with
 * the BaseResponse status and error fields.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterResponse extends BaseResponse<RegisterResponse> {

    @SerializedName("email")
    @Expose
    private String email;
    /**
     * The server id, read under the JSON key "_id".
     */
    @SerializedName("_id")
    @Expose
    private String _id;

    public String getEmail() {
        return email;
    }

    public String get_id() {
        return _id;
    }
}
