/*
 * Result of a game top-up read by Gson: status, error code, message, transaction id and a
 * transaction URL taken from the "transurl" key, each returned by a getter.
 */
package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TopUpGameResponse {
    @SerializedName("error")
    @Expose
    private Object error;

    @SerializedName("error_code")
    @Expose
    private Integer error_code;

    /**
     * Unlike the other account envelopes here, the text comes from the "message" key, not
     * "error_message".
     */
    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("transaction_id")
    @Expose
    private String transaction_id;

    @SerializedName("transurl")
    @Expose
    private String transurl;

    public Integer getErrorCode() {
        return error_code;
    }

    public String getMessage() {
        return message;
    }

    public boolean getStatus() {
        return status;
    }

    /**
     * Returns the "transurl" key unchanged; null when the key is absent.
     */
    public String getTransUrl() {
        return transurl;
    }

    public String getTransactionId() {
        return transaction_id;
    }
}
