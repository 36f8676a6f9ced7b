// Stand-in for Google Play Billing's Purchase: one purchased product made by the BillingClient
// stand-in, with its token, order id and the obfuscated account id passed to the flow.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String productId;
    private final String productType;
    private final String packageName;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;
    private final String obfuscatedAccountId;
    private volatile boolean acknowledged;

    Purchase(String productId, String productType, String packageName, String purchaseToken, String orderId,
             long purchaseTime, String obfuscatedAccountId) {
        this.productId = productId;
        this.productType = productType;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    String getProductType() {
        return productType;
    }

    void setAcknowledged() {
        acknowledged = true;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getQuantity() {
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** Null when the flow was given no obfuscated account id. */
    public AccountIdentifiers getAccountIdentifiers() {
        return obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
    }

    @Override
    public String toString() {
        return "Purchase{product=" + productId + ", orderId=" + orderId + ", token=" + purchaseToken
                + ", acknowledged=" + acknowledged + "}";
    }
}
