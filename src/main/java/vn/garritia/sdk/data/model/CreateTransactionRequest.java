/*
 * Gson body of the createTransaction call, which goes to the payment base URL. All fields are
 * public and annotated @Expose, and every one except price is a String, so a field left unset
 * holds null.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a new payment transaction, filled from the host's purchase parameters.
 */
public class CreateTransactionRequest {
    @SerializedName("server_id")
    @Expose
    public String server_id;

    @SerializedName("server_name")
    @Expose
    public String server_name;

    @SerializedName("character_id")
    @Expose
    public String character_id;

    @SerializedName("character_name")
    @Expose
    public String character_name;

    @SerializedName("order_id")
    @Expose
    public String order_id;

    @SerializedName("order_info")
    @Expose
    public String order_info;

    @SerializedName("package_code")
    @Expose
    public String package_code;

    @SerializedName("product_id")
    @Expose
    public String product_id;

    @SerializedName("currency")
    @Expose
    public String currency;

    @SerializedName("method")
    @Expose
    public String method;

    @SerializedName("language")
    @Expose
    public String language;

    /**
     * A primitive double, so a request built without a price still carries 0.0 rather than a
     * missing value.
     */
    @SerializedName("price")
    @Expose
    public double price;
}
