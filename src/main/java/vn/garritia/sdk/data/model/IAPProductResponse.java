/*
 * Gson model for the in-app product catalogue, holding only a nullable list of IAPProductModel
 * items.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class IAPProductResponse {
    @Expose
    @SerializedName("data")
    @Nullable
    private List<IAPProductModel> data;

    /**
     * Returns null, not an empty list, when the reply has no "data" key.
     */
    @Nullable
    public List<IAPProductModel> getData() {
        return data;
    }
}
