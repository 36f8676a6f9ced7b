package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One IAP package from the payment server. The cached "iap_products" list stores the code under
 * "id", so that key is read as the code too.
 */
public class PackageItemResponse {
    @SerializedName(value = "code", alternate = {"id"})
    @Expose
    private String code;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Null when the key is missing.
     */
    @SerializedName("price")
    @Expose
    private Double price;

    @SerializedName("productId")
    @Expose
    private String productId;

    @SerializedName("currency")
    @Expose
    private String currency;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Double getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getCurrency() {
        return currency;
    }
}
