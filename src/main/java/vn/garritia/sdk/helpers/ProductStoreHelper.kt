/*
 * Fetches the in-app purchase packages from the payment server, asks Google Play Billing for the
 * matching store products, merges the two by product id and saves the result as JSON under
 * "iap_products" in preferences. initBilling drives the whole path: a blocking server call, then
 * startConnection, then, on an OK setup, a coroutine on the Main dispatcher that queries the
 * store, merges, saves and calls clear(). The job and billingClient are shared state. clear() ends
 * billingClient, so it needs initBilling to have assigned it first.
 */
package vn.garritia.sdk.helpers

import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import vn.garritia.sdk.R
import vn.garritia.sdk.VS
import vn.garritia.sdk.data.model.IAPPackageResponse
import vn.garritia.sdk.data.model.IAPProductModel
import vn.garritia.sdk.data.remote.ServiceUtils
import vn.garritia.sdk.utils.BillingProductRepository
import vn.garritia.sdk.utils.CurrencyUtils
import kotlin.coroutines.CoroutineContext

class ProductStoreHelper : CoroutineScope {
    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling the others. Cancelling it
     * in clear() stops every coroutine launched from this scope.
     */
    private val job = SupervisorJob()
    /**
     * Assigned only in initBilling, after the server returns at least one product id.
     */
    lateinit var billingClient: BillingClient
    fun clear() {
        job.cancel()
        billingClient.endConnection()
    }

    /**
     * Coroutines started with launch run on the main thread and end when the job is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job


    fun createBillingClient(context: Context): BillingClient {
        return BillingClient.newBuilder(context)
            .setListener { billingResult, purchases -> }
            .enablePendingPurchases()
            .build()
    }

    // Returns the server response, or an empty string when it cannot be fetched
    fun getProductsFromServer(context: Context): Any {

        // The client id and the access token must both be non-empty. If either is empty, the
        // method returns "" before any network request is made.
        val currentAppClientID = VS.getStringResource(R.string.currentAppClientID)
        if (currentAppClientID.isEmpty()) {
            Log.e("VIHUB", "ERR DO GET IAP:: clientId is empty")
            return ""
        }
        if (VS.doGetAccessToken().isEmpty()) {
            Log.e("VIHUB", "ERR DO GET IAP:: accessToken is empty")
            return ""
        }

        val iapService = ServiceUtils.createPaymentService()
        val language = LocaleHelper.getLang(context)
        // A LinkedHashMap keeps the parameters in insertion order.
        val map = LinkedHashMap<String, String>().apply {
            put("method", VS.GOOGLE_IN_APP)
            put("language", language)
            put("client_id", currentAppClientID)
        }
        return try {
            // blockingGet holds the calling thread until the request finishes. Any exception it
            // throws becomes the "" result.
            iapService.getIapPackages(map).blockingGet()
        } catch (e: Exception) {
            Log.e("VIHUB", "ERR DO GET IAP:: ${e.message}")

            return ""
        }
    }

    fun initBilling(context: Context) {
        try {

            val response = getProductsFromServer(context)
            // "" is the failure value from getProductsFromServer. Any other result is cast to
            // IAPPackageResponse.
            if (response == "") {
                return
            }
            val listProductsServer = (response as IAPPackageResponse).data
            val productIds = listProductsServer.map { it.productId }
            // With no server products, an empty JSON list is saved so readers find no products,
            // and billing is never connected.
            if (productIds.isEmpty()) {
                VS.getInstance().pref.saveString(
                    "iap_products",
                    Gson().toJson(emptyList<IAPProductModel>())
                )
                return
            }

            billingClient = createBillingClient(context)

            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {

                    // Only an OK setup result goes on to the store query. Any other code saves
                    // nothing.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        launch {
                            val repository = BillingProductRepository(billingClient)
                            val listProductsStore = repository.getProducts(productIds)
                            Log.i(
                                "VIHUB",
                                "listProductsStore:${Gson().toJson(listProductsStore)}"
                            )

                            // If the store returns duplicate ids, associateBy keeps the last one.
                            val productDetailsMap = listProductsStore.associateBy { it.id }

                            // Merge server packages with store prices by product id
                            val listProductsMerged = listProductsServer.map { server ->
                                val details = productDetailsMap[server.productId]
                                // Output order follows the server list, and id takes the server
                                // code rather than the product id. A package with no store match
                                // gets price 0.0, currency "" and a priceDisplay formatted from
                                // those values.
                                IAPProductModel(
                                    id = server.code,
                                    name = server.name,
                                    price = details?.price ?: 0.0,
                                    productId = server.productId,
                                    currency = details?.currency ?: "",
                                    priceDisplay = CurrencyUtils.formatAmount(
                                        details?.price ?: 0.0,
                                        details?.currency ?: ""
                                    )
                                )
                            }
                            Log.i(
                                "VIHUB",
                                "listProductsMerged:${Gson().toJson(listProductsMerged)}"
                            )
                            VS.getInstance().pref.saveString(
                                "iap_products",
                                Gson().toJson(listProductsMerged)
                            )
                            // Called after saving, as the last step. It ends the connection and
                            // cancels the job that this coroutine belongs to.
                            clear()
                        }
                    }
                }

                override fun onBillingServiceDisconnected() = Unit
            })
        } catch (e: Exception) {
            // Only exceptions thrown before the coroutine starts land here, such as a failed cast.
            // Failures inside launch are not caught by this block.
            e.printStackTrace()
            Log.e("VIHUB", "ERR INIT GET IAP:: ${e.message}")
        }
    }
}
