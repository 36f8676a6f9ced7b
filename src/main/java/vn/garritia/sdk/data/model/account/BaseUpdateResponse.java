/*
 * Generic envelope whose data field takes the type argument T, next to a status flag, an error
 * code and an error message.
 */
package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseUpdateResponse<T> {

    /**
     * Gson can only build T when given the full parameterized type, for example through a
     * TypeToken; with the raw class, a JSON object here arrives as Gson's generic map.
     */
    @SerializedName("data")
    @Expose
    private T data;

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
