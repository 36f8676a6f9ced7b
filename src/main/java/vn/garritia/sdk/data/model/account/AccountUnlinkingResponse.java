/*
 * Envelope for an unlink request read by Gson, with a string data payload, a status flag, an error
 * code and an error message, all returned unchanged by getters.
 */
package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountUnlinkingResponse {
    @SerializedName("data")
    @Expose
    private String data;
    /**
     * Boxed Integer, so it is null when the reply has no "error_code", while status falls back to
     * false.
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
