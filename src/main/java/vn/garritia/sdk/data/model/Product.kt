package vn.garritia.sdk.data.model

/**
 * A store product as read from Play Billing. price is in currency units (micros / 1,000,000).
 */
data class Product(
    val productId: String,
    val productName: String,
    val productDescription: String,
    val price: Double,
    val currency: String
) {
    /**
     * The key used to match store products with server packages; the same as productId.
     */
    val id: String
        get() = productId
}
