/*
 * Envelope for an account verification read by Gson, with untyped data and error payloads, an
 * error code, an error message and a status flag.
 */
package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyAccountResponse {

    @SerializedName("data")
    @Expose
    private Object data;

    @SerializedName("error")
    @Expose
    private Object error;

    /**
     * Primitive int, so a missing "error_code" reads as 0, the same value a reply could send as a
     * real code.
     */
    @SerializedName("error_code")
    @Expose
    private int error_code;

    @SerializedName("error_message")
    @Expose
    private String error_message;

    @SerializedName("status")
    @Expose
    private boolean status;

    /**
     * Untyped, so Gson supplies its generic form, such as a map for a JSON object or a Double for
     * a number.
     */
    public Object getData() {
        return data;
    }

    public Object getError() {
        return error;
    }

    public int getErrorCode() {
        return error_code;
    }

    public String getMessage() {
        return error_message;
    }

    public boolean getStatus() {
        return status;
    }
}
