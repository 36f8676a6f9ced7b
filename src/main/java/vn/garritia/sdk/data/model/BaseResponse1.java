/*
 * Another generic reply envelope with data, error code, message and status. It has no "error"
 * field and no status setter, so it can read a reply but can only set the data and message.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponse1<T> {
    @SerializedName("data")
    @Expose
    private T data;
    /**
     * A boxed Integer, so a missing code is null; it is read through getError_code rather than
     * getErrorCode.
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

    public T getData() {
        return data;
    }

    public Integer getError_code() {
        return error_code;
    }

    public String getMessage() {
        return error_message;
    }

    public boolean getStatus() {
        return status;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.error_message = message;
    }
}
