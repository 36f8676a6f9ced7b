package vn.garritia.sdk.ui.payment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Result of PaymentModel.queryProducts: the product details on an OK response, otherwise the
 * billing result that failed.
 */
public interface ProductQueryListener {

    void onProductsQueried(List<ProductDetails> productDetailsList);

    void onQueryError(BillingResult billingResult);
}
