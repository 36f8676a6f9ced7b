package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Same envelope as AccountUnlinkingResponse, but data is kept as whatever JSON the server sends
 * (callers only serialize it again). error_code stays null when absent.
 */
public class AccountLinkResponse {
    @SerializedName("data")
    @Expose
    private Object data;
    @SerializedName("error_code")
    @Expose
    private Integer error_code;
    @SerializedName("error_message")
    @Expose
    private String error_message;
    @SerializedName("status")
    @Expose
    private boolean status;

    public Object getData() {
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
