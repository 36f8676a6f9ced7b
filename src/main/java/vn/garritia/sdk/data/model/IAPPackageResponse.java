/*
 * Gson model for the in-app purchase package list: a nullable list of PackageItemResponse items
 * plus error details, an error code, a message and a status.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class IAPPackageResponse {
    @Expose
    @SerializedName("data")
    @Nullable
    private List<PackageItemResponse> data;
    @Expose
    @SerializedName("error")
    private Object error;
    /**
     * A primitive int, so a missing code reads as 0.
     */
    @Expose
    @SerializedName("error_code")
    private int errorCode;
    /**
     * This reply uses the key "message", not the "error_message" key used by the other models.
     */
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("status")
    private boolean status;

    public List<PackageItemResponse> getData() {
        return data;
    }

    public Object getError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean getStatus() {
        return status;
    }
}
