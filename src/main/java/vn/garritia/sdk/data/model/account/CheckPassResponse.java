/*
 * Envelope for a password check whose data is a single boolean, read by Gson together with a
 * status flag, an error code and an error message.
 */
package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckPassResponse {

    /**
     * Primitive boolean, so an absent "data" key reads as false, the same as an explicit false.
     */
    @SerializedName("data")
    @Expose
    private boolean data;

    @SerializedName("error_code")
    @Expose
    private Integer error_code;

    @SerializedName("error_message")
    @Expose
    private String error_message;

    @SerializedName("status")
    @Expose
    private boolean status;

    public boolean getData() {
        return data;
    }

    public Integer getErrorCode() {
        return error_code;
    }

    public String getMessage() {
        return error_message;
    }

    public boolean getStatus() {
        return status;
    }

}
