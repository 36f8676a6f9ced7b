/*
 * Generic envelope used by most API replies: a typed data payload, error details, an error code
 * and a status flag. Subclasses pass themselves as T so that one class describes both the envelope
 * and the payload.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {

    /**
     * Gson works out the concrete type of T from the declared target type. For LoginResponse, for
     * example, "data" is parsed into a LoginResponse.
     */
    @SerializedName("data")
    @Expose
    public T data;

    @SerializedName("error")
    @Expose
    private Object error;

    /**
     * Uses the boxed Integer type, so a missing "error_code" is null rather than 0.
     */
    @SerializedName("error_code")
    @Expose
    private Integer error_code;

    @SerializedName("error_message")
    @Expose
    private String error_message;

    /**
     * A primitive boolean, so a reply with no status reads as false.
     */
    @SerializedName("status")
    @Expose
    private boolean status;

    public T getData() {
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


    /**
     * The setters let code build or adjust a response locally, for example to set an error message
     * for the caller.
     */
    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.error_message = message;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
