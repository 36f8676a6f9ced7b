// Stand-in for Google Play Billing's BillingClient: connects at once, describes every product asked
// for (price derived from its id), and answers a purchase flow USER_CANCELED unless a test has set
// testPaid. Purchases made while testPaid is set are held for the whole process until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /**
     * Test-only switch: tests set it to make a purchase flow answer PURCHASED instead of
     * USER_CANCELED. Production code never sets it, so purchases stay unpaid.
     */
    public static volatile boolean testPaid = false;

    /** Purchases made in this process and not yet consumed. Guarded by itself. */
    private static final List<Purchase> heldPurchases = new ArrayList<>();
    private static int purchaseCount = 0;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /**
     * Reports OK at once on the caller's thread without binding any service, whereas the library
     * binds to Google Play and reports the result later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Makes up details for every product asked for, whether it exists or not, instead of asking
     * Google Play.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(ProductDetails.describe(product.getProductId(), product.getProductType()));
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * Opens no purchase screen: the listener learns the outcome before this returns, and only the
     * first product in the list is used.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        if (!testPaid) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase of " + details.getProductId() + " cancelled"), null);
            return new BillingResult(BillingResponseCode.OK, "");
        }
        String accountId = params.getObfuscatedAccountId();
        Purchase purchase;
        synchronized (heldPurchases) {
            int number = ++purchaseCount;
            purchase = new Purchase(details.getProductId(), details.getProductType(), context.getPackageName(),
                    "token." + details.getProductId() + "." + accountId + "." + number,
                    "GPA." + accountId + "." + number,
                    System.currentTimeMillis(), accountId);
            heldPurchases.add(purchase);
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (heldPurchases) {
            for (Purchase purchase : heldPurchases) {
                if (purchase.getProductType().equals(params.getProductType())) {
                    purchases.add(purchase);
                }
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = findHeld(params.getPurchaseToken());
        if (purchase != null) {
            purchase.setAcknowledged();
        }
        responseListener.onAcknowledgePurchaseResponse(resultFor(purchase, params.getPurchaseToken()));
    }

    /**
     * Consuming only removes the purchase from the static list, so it is gone for every client in
     * the process.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = findHeld(params.getPurchaseToken());
        if (purchase != null) {
            synchronized (heldPurchases) {
                heldPurchases.remove(purchase);
            }
        }
        responseListener.onConsumeResponse(resultFor(purchase, params.getPurchaseToken()), params.getPurchaseToken());
    }

    private static Purchase findHeld(String purchaseToken) {
        synchronized (heldPurchases) {
            for (Purchase purchase : heldPurchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static BillingResult resultFor(Purchase purchase, String purchaseToken) {
        return purchase != null
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No held purchase with token " + purchaseToken);
    }
}
