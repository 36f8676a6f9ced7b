/*
 * Envelope for a password change read by Gson: data is parsed into AuthChangePassDataModel, next
 * to an untyped error, an error code, an error message and a status flag.
 */
package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthChangePassResponse {

    @SerializedName("data")
    @Expose
    private AuthChangePassDataModel data;
    /**
     * Declared as Object, so Gson fills it with its generic forms: a map for a JSON object, a list
     * for an array, a Double for a number, or a String or Boolean.
     */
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

    public AuthChangePassDataModel getData() {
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
