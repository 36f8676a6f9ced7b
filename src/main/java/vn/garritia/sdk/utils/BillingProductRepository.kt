/*
 * Looks up one-time in-app products on Google Play Billing by ID and turns each result into the
 * SDK's Product. It wraps the callback-based query in a suspend function. Any non-OK response
 * gives an empty list instead of an error, so callers cannot tell a failure apart from having no
 * products.
 */
package vn.garritia.sdk.utils

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import kotlinx.coroutines.suspendCancellableCoroutine
import vn.garritia.sdk.data.model.Product

/**
 * BillingProductRepository
 * Triển khai ProductRepository sử dụng Google Play Billing.
 */
class BillingProductRepository(
    private val billingClient: BillingClient
) : ProductRepository {

    override suspend fun getProducts(productIds: List<String>): List<Product> =
        suspendCancellableCoroutine { continuation ->
            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(productIds.map {
                    // Every ID is queried as INAPP, so products registered under another type are
                    // not returned.
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                })
                .build()

            billingClient.queryProductDetailsAsync(params) { result, detailsList ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // IDs that Play does not know are simply missing from the result. resume
                    // receives no cancellation handler.
                    continuation.resume(detailsList.map { it.toDomain() }, null)
                } else {
                    continuation.resume(emptyList(), null)
                }
            }
        }

    /**
     * Chuyển ProductDetails của Google Billing sang domain model
     */
    private fun ProductDetails.toDomain(): Product {
        // Prices come in micros. For example, 1990000000 divided by 1_000_000.0 gives 1990.0. A
        // product with no one-time offer gets price 0.0 and an empty currency.
        val oneTimeOfferDetails = oneTimePurchaseOfferDetails
        return Product(
            productId = productId,
            productName = this.title,
            productDescription = this.description,
            price = (oneTimeOfferDetails?.priceAmountMicros ?: 0L) / 1_000_000.0,
            currency = oneTimeOfferDetails?.priceCurrencyCode ?: ""
        )
    }
}
