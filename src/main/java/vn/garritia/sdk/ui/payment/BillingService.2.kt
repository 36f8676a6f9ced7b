package vn.garritia.sdk.ui.payment

/**
 * Matching ignores case, and "sub_" is checked first, so an id containing both prefixes is a
 * SUBSCRIPTION. Anything else is CONSUMABLE.
 */
fun returnTypeProduct(productId: String): String {
    val type = when {
        productId.lowercase().contains("sub_") -> "SUBSCRIPTION"
        productId.lowercase().contains("ncs_") -> "NON_CONSUMABLE"
        else -> "CONSUMABLE"
    }
    return type
}
