package vn.garritia.sdk.data.model

/**
 * A server package merged with its store price. Gson writes the list of these under
 * "iap_products", with the property names as keys.
 */
data class IAPProductModel(
    val id: String,
    val name: String,
    val price: Double,
    val productId: String,
    val currency: String,
    val priceDisplay: String
)
