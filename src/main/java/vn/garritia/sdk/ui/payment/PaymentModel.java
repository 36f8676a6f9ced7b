/*
 * Drives Google Play Billing for one Activity: it connects a BillingClient, looks up a product,
 * launches its purchase flow, then grants, acknowledges or consumes purchases and reports the
 * outcome to a GrantProductListener. Call startConnection and wait for success before any query or
 * launch. Results of a launched flow go to the PurchasesUpdatedListener given to the constructor,
 * not to this class. handlePurchase and checkAndHandlePendingPurchases handle purchases from that
 * listener or from a fresh query, and consumePurchaseAfterServerSuccess follows a consumable
 * grant.
 */
package vn.garritia.sdk.ui.payment;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

import vn.garritia.sdk.ui.widget.CustomToast;

public class PaymentModel {
    /**
     * Built once in the constructor, so the purchase-update listener cannot be changed later.
     */
    private final BillingClient billingClient;
    /**
     * Receives every grant and failure produced by handlePurchase, checkAndHandlePendingPurchases
     * and the acknowledgement step.
     */
    GrantProductListener grantProductListener;
    Activity activity;

    /**
     * Ends the connection only when isReady reports it set up; a client that is still connecting
     * or already disconnected is left untouched.
     */
    public void release() {
        if (this.billingClient.isReady()) {
            this.billingClient.endConnection();
        }

    }

    public PaymentModel(Activity activity, PurchasesUpdatedListener purchasesUpdatedListener, GrantProductListener grantProductListener) {
        this.activity = activity;
        // enablePendingPurchases lets purchases in the pending state (2) be delivered, and the
        // handlers below report those as failures.
        this.billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        this.grantProductListener = grantProductListener;
    }

    /**
     * Setup finishes asynchronously, and queries or launches made before the listener reports
     * success get a non-OK BillingResult.
     */
    public void startConnection(BillingClientStateListener billingClientStateListener) {
        this.billingClient.startConnection(billingClientStateListener);
    }

    public void queryProducts(String productId, String productType, ProductQueryListener productQueryListener) {
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build())).build();
        this.billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            // Response code 0 is BillingResponseCode.OK, and the product list is passed on as
            // returned; any other code goes to onQueryError.
            if (billingResult.getResponseCode() == 0) {
                productQueryListener.onProductsQueried(productDetailsList);
            } else {
                productQueryListener.onQueryError(billingResult);
            }

        });
    }

    public void queryPurchases(String productType, PurchasesResponseListener purchasesResponseListener) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        this.billingClient.queryPurchasesAsync(params, purchasesResponseListener);
    }

    /**
     * CONSUMABLE and NON_CONSUMABLE take the one-time path, and any other value, including null,
     * is treated as a subscription. Exceptions from building or launching the flow appear as an
     * error toast instead of propagating.
     */
    public void purchaseProduct(Activity activity, ProductDetails productDetails, String productType, String productId, String deviceId, String dollarPrice) {
        try {
            if ("CONSUMABLE".equals(productType) || "NON_CONSUMABLE".equals(productType)) {
                launchBillingProduct(activity, productDetails, deviceId);
            } else {
                launchBillingSubscription(activity, productDetails, deviceId);
            }
        } catch (Exception e) {
            CustomToast.showToast(activity, e.getMessage(), CustomToast.ERROR);
        }
    }

    private void launchBillingProduct(Activity activity, ProductDetails productDetails, String deviceId) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).setObfuscatedAccountId(deviceId).build();
        // Only the launch result is logged here; the purchase outcome arrives later through the
        // PurchasesUpdatedListener.
        BillingResult result = this.billingClient.launchBillingFlow(activity, billingFlowParams);
        Log.i("VIHUB", "Billing Product result: " + result.getResponseCode());
    }

    private void launchBillingSubscription(Activity activity, ProductDetails productDetails, String deviceId) {
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        // Uses the first offer's token; with no offers the flow is not launched and nothing is
        // logged or reported.
        if (offers != null && !offers.isEmpty()) {
            String offerToken = offers.get(0).getOfferToken();
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build());
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).setObfuscatedAccountId(deviceId).build();
            BillingResult result = this.billingClient.launchBillingFlow(activity, billingFlowParams);
            Log.i("VIHUB", "Billing Subscription result: " + result.getResponseCode());
        }
    }

    /**
     * Re-reads the owned purchases of one type. Each pending purchase (state 2) gets its own
     * onFailed call, and each purchased one (state 1) goes through handlePurchase with the same
     * type. One pending plus one purchased purchase therefore yields one failure and one grant
     * path. Other states are skipped, and a failed query is only logged.
     */
    public void checkAndHandlePendingPurchases(String productType) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        this.billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == 0) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == 2) {
                        Log.i("VIHUB", "Pending purchase found: " + purchase.getOrderId());
                        this.grantProductListener.onFailed("Purchase still pending: " + purchase.getOrderId());
                    } else if (purchase.getPurchaseState() == 1) {
                        Log.i("VIHUB", "Completed purchase found: " + purchase.getOrderId());
                        this.handlePurchase(purchase, productType);
                    }
                }
            } else {
                Log.e("VIHUB", "Query purchases failed: " + billingResult.getDebugMessage());
            }

        });
    }

    /**
     * A purchased consumable (state 1) is granted at once without being consumed, so consumption
     * is left to consumePurchaseAfterServerSuccess, while any other type is acknowledged first. A
     * pending purchase (state 2) is reported as a failure, and any other state does nothing.
     */
    public void handlePurchase(Purchase purchase, String productType) {
        if (purchase.getPurchaseState() == 1) {
            if ("CONSUMABLE".equals(productType)) {
                this.grantProductListener.onGrantProduct(purchase);
            } else {
                this.handleNonConsumableOrSubscriptionPurchase(purchase);
            }
        } else if (purchase.getPurchaseState() == 2) {
            Log.i("VIHUB", "Pending purchase: " + purchase.getOrderId());
            this.grantProductListener.onFailed("Purchase is pending");
        }

    }

    public void consumePurchaseAfterServerSuccess(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // Consuming lets the consumable be bought again. The result is only logged, so after a
        // failed consume the purchase stays owned and checkAndHandlePendingPurchases will find it
        // again.
        this.billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == 0) {
                Log.i("VIHUB", "Consumed purchase token: " + purchaseToken);
            } else {
                Log.e("VIHUB", "Consume failed: " + billingResult.getDebugMessage());
            }

        });
    }

    /**
     * An already acknowledged purchase is granted immediately; otherwise the grant waits for a
     * successful acknowledgement, and a failed one reports ACKNOWLEDGE_FAILED instead.
     */
    private void handleNonConsumableOrSubscriptionPurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, (billingResult) -> {
                if (billingResult.getResponseCode() == 0) {
                    Log.i("VIHUB", "Purchase acknowledged: " + purchase.getOrderId());
                    this.grantProductListener.onGrantProduct(purchase);
                } else {
                    Log.e("VIHUB", "Acknowledge failed: " + billingResult.getDebugMessage());
                    this.grantProductListener.onFailed("ACKNOWLEDGE_FAILED");
                }

            });
        } else {
            this.grantProductListener.onGrantProduct(purchase);
        }

    }

    /**
     * The same purchase can reach onGrantProduct more than once, for example a consumable not yet
     * consumed that checkAndHandlePendingPurchases finds again.
     */
    public interface GrantProductListener {
        void onGrantProduct(Purchase purchase);

        void onFailed(String message);
    }
}
