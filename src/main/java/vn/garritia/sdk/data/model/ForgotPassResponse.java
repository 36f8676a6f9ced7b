/*
 * Gson model for the forgot-password reply, which has only a status flag, an error code and a
 * message.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForgotPassResponse {

    /**
     * A boxed Integer, so a missing code reads as null and not 0.
     */
    @SerializedName("error_code")
    @Expose
    private Integer error_code;
    @SerializedName("error_message")
    @Expose
    private String error_message;
    @SerializedName("status")
    @Expose
    private boolean status;

    public Integer getErrorCode() {
        return error_code;
    }

    public String getErrorMessage() {
        return error_message;
    }

    public boolean getStatus() {
        return status;
    }
}
