/*
 * Supplies Product records for a list of ids through one suspending call.
 */
package vn.garritia.sdk.utils

import vn.garritia.sdk.data.model.Product

interface ProductRepository {
    suspend fun getProducts(productIds: List<String>): List<Product>
}
