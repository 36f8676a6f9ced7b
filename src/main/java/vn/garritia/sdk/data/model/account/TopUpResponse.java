/*
 * Top-up envelope read by Gson whose getters expose a string data payload, an error message and a
 * status flag.
 */
package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TopUpResponse {
    @SerializedName("data")
    @Expose
    private String data;
    @SerializedName("error")
    @Expose
    private Object error;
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

    /**
     * Returns the "error_message" key; status is primitive, so a missing "status" reads as false.
     */
    public String getMessage() {
        return error_message;
    }

    public boolean getStatus() {
        return status;
    }
}
