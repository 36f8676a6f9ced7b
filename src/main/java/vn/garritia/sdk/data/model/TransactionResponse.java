/*
 * Carries a transaction result read by Gson: currency, price, product and transaction ids, and a
 * message, each bound to its JSON key and returned unchanged by a getter.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionResponse extends BaseResponse<TransactionResponse> {
    @SerializedName("currency")
    @Expose
    private String currency;

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Boxed Double, so a missing price is null instead of 0.0.
     */
    @SerializedName("price")
    @Expose
    private Double price;

    @SerializedName("product_id")
    @Expose
    private String product_id;

    @SerializedName("transaction_id")
    @Expose
    private String transaction_id;

    public String getCurrency() {
        return currency;
    }

    /**
     * Overrides BaseResponse's getMessage to return this class's own "message" key.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public Double getPrice() {
        return price;
    }

    public String getProductId() {
        return product_id;
    }

    public String getTransactionId() {
        return transaction_id;
    }
}
