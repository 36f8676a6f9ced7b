/*
 * Gson model for the logout reply: a string data field, error details, an error code, a message
 * and a status flag.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogOutResponse {

    /**
     * Typed as String, so Gson can fill it from a JSON string; a number or boolean is also
     * accepted and turned into its text form.
     */
    @SerializedName("data")
    @Expose
    private String data;
    @SerializedName("error")
    @Expose
    private Object error;
    /**
     * A boxed Integer, so a missing code is null.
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

    public String getData() {
        return data;
    }

    public Object getError() {
        return error;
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
