/*
 * Runs in-app purchases through Google Play Billing together with a backend server.
 * processNewPurchase first creates a transaction on the server, then queries the Play product,
 * records its price, and launches the billing flow with the server transaction id attached as the
 * account identifier. Play reports the result to purchasesUpdatedListener, which passes each
 * purchased item to handlePurchase; that acknowledges non-consumables and sends an IPN to the
 * server, and once the server accepts it PurchaseCompletion consumes consumables, tracks the sale
 * and notifies VS's result listener. restorePurchases waits for the client connection, then sends
 * existing in-app and subscription purchases down the same handlePurchase path. The four current*
 * fields hold the one purchase in flight between launch and completion, and each outcome clears
 * them.
 */
package vn.garritia.sdk.ui.payment

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import vn.garritia.sdk.R
import vn.garritia.sdk.VS
import vn.garritia.sdk.data.model.CreateTransactionRequest
import vn.garritia.sdk.data.model.TransactionResponse
import vn.garritia.sdk.data.remote.ServiceUtils
import vn.garritia.sdk.data.remote.VSService
import vn.garritia.sdk.helpers.LocaleHelper
import vn.garritia.sdk.ui.widget.CustomToast

/**
 * BillingService - Main class for managing Google Play Billing
 *
 * Handles product loading, purchase flow, and server communication
 */
class BillingService private constructor(activity: Activity) {

    /**
     * Held weakly so the long-lived instance does not keep the activity from being collected; the
     * listener and PurchaseCompletion return early once it is gone.
     */
    internal val activityRef = WeakReference(activity)
    private val billingClient: BillingClient
    private val vsService: VSService
    /**
     * Only the connection callbacks change this; whenReady reads it to choose between running an
     * action now and queuing it.
     */
    private var isReady = false
    /**
     * Holds actions queued by whenReady before setup finishes, under its own lock; they run once
     * and are then cleared on successful setup, and stay queued if setup fails.
     */
    private val readyCallbacks = mutableListOf<() -> Unit>()

    /**
     * State of the single purchase in flight: the product and server transaction id are set in
     * launchBillingFlow, and the price and currency in queryAndPurchase; a new purchase overwrites
     * them.
     */
    private var currentProductId: String? = null
    private var currentTransactionId: String? = null
    private var currentPrice: Double? = null
    private var currentCurrency: String? = null


    /**
     * Receives the outcome of each billing flow from Play, on success, cancel or error.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        val activity = activityRef.get() ?: return@PurchasesUpdatedListener
        // Prefers values from the first returned purchase and falls back to the in-flight fields,
        // so that cancel and error reports still carry ids when Play returns no purchases.
        val productId = purchases?.firstOrNull()?.products?.firstOrNull() ?: currentProductId
        val transactionId =
            purchases?.firstOrNull()?.accountIdentifiers?.obfuscatedAccountId ?: currentTransactionId
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Each purchase in the list is handled on its own; states other than PURCHASED and
                // PENDING fall through with no action.
                purchases?.forEach { purchase ->
                    when (purchase.purchaseState) {
                        Purchase.PurchaseState.PURCHASED -> {
                            // On success this callback reports a result whose message starts with
                            // "Restore:" and shows the success toast; on error it only logs. Both
                            // callbacks reset all four in-flight fields.
                            handlePurchase(
                                purchase,
                                onSuccess = { productId ->
                                    VS.getInstance().handleResultListener?.onActionComplete(
                                        VS.REQUEST_PAYMENT_SUCCESS,
                                        VS.RESULT_OK,
                                        "Restore: $productId"
                                    )
                                    currentProductId = null
                                    currentTransactionId = null
                                    currentPrice = null
                                    currentCurrency = null
                                    CustomToast.showToast(
                                        activity,
                                        activity.getString(R.string.msg_payment_success),
                                        CustomToast.SUCCESS
                                    )
                                },
                                onError = {
                                    Log.e("Billing", "Handle purchase failed: $it")
                                    currentProductId = null
                                    currentTransactionId = null
                                    currentPrice = null
                                    currentCurrency = null
                                }
                            )
                        }

                        // Pending purchases are only logged here; restorePurchases picks up only
                        // purchases that have reached PURCHASED.
                        Purchase.PurchaseState.PENDING -> {
                            Log.i("Billing", "Payment pending: ${purchase.accountIdentifiers?.obfuscatedAccountId}")
                        }
                    }
                }
            }

            // Cancellation goes to the result listener as REQUEST_PAYMENT_FAILED with RESULT_OK
            // and the reason text as payload.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                trackPurchaseFail(
                    productId,
                    "USER_CANCELED",
                    transactionId = transactionId
                )
                // Only the product and transaction ids are cleared here; price and currency stay
                // until the next product query overwrites them.
                currentProductId = null
                currentTransactionId = null
                VS.getInstance().handleResultListener?.onActionComplete(
                    VS.REQUEST_PAYMENT_FAILED,
                    VS.RESULT_OK,
                    "USER_CANCELED"
                )
            }

            else -> {
                // The whole BillingResult is formatted into one message, so the toast, the
                // tracking reason and the listener all get the same text.
                val errorMsg = "Billing error: $billingResult"
                CustomToast.showToast(activity, errorMsg, CustomToast.ERROR)
                trackPurchaseFail(productId, errorMsg, transactionId)
                currentProductId = null
                currentTransactionId = null
                VS.getInstance().handleResultListener?.onActionComplete(
                    VS.REQUEST_PAYMENT_FAILED,
                    VS.RESULT_OK,
                    errorMsg
                )
            }
        }
    }

    init {
        // enablePendingPurchases lets deferred payments reach the PENDING branch, and setListener
        // sends every flow result to purchasesUpdatedListener.
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(purchasesUpdatedListener)
            .build()
        vsService = ServiceUtils.createPaymentService()

        // The connection starts once, from the constructor. Only restorePurchases waits for
        // readiness; queryAndPurchase and launchBillingFlow call the client directly.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                isReady = false
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isReady = true
                    // isReady is already true when the queued callbacks run, so a callback that
                    // calls whenReady runs its action at once instead of queuing it again.
                    synchronized(readyCallbacks) {
                        readyCallbacks.forEach { it() }
                        readyCallbacks.clear()
                    }
                } else {
                    // On failure isReady stays false, and queued callbacks are neither run nor
                    // discarded.
                    Log.e("BillingService", "Billing setup failed")
                }
            }
        })
    }

    /**
     * Runs the action at once when connected; otherwise defers it to the setup callback.
     */
    private fun whenReady(action: () -> Unit) {
        if (isReady) {
            action()
        } else {
            synchronized(readyCallbacks) {
                readyCallbacks.add(action)
            }
        }
    }


    /**
     * Query and purchase product from Google Play
     *
     * @param productId Google Play product ID
     * @param type Product type (CONSUMABLE, NON_CONSUMABLE, anything else is a subscription)
     * @param onPurchaseSuccess Callback on successful purchase
     * @param onPurchaseFailed Callback on purchase failure
     */
    private fun queryAndPurchase(
        productId: String,
        type: String,
        orderId: String,
        transactionId: String,
        onPurchaseSuccess: (Boolean, String?) -> Unit,
        onPurchaseFailed: (String) -> Unit
    ) {
        // Maps the SDK's type string to a Play product type; for example "NON_CONSUMABLE" becomes
        // INAPP, and "SUBSCRIPTION" from returnTypeProduct becomes SUBS.
        val billingProductType = when (type) {
            "CONSUMABLE", "NON_CONSUMABLE" -> BillingClient.ProductType.INAPP
            else -> BillingClient.ProductType.SUBS
        }

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(billingProductType)
                        .build()
                )
            )
            .build()

        // An OK response with an empty list is treated as a failure, so a product id that Play
        // does not know ends in QUERY_PRODUCT_FAILED.
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                productDetailsList.isNotEmpty()
            ) {
                // Only the first match is used, since the query asks for a single product id.
                val productDetails = productDetailsList[0]

                // Extract pricing
                val (price, currency) = when (billingProductType) {
                    BillingClient.ProductType.INAPP -> {
                        val offer = productDetails.oneTimePurchaseOfferDetails
                        // Play gives prices in micros; for example 1990000 micros becomes 1.99 in
                        // the returned currency. A missing offer gives a null pair, which success
                        // tracking later replaces with 0.0 and "USD".
                        offer?.let { (it.priceAmountMicros / 1_000_000.0) to it.priceCurrencyCode }
                            ?: (null to null)
                    }

                    else -> {
                        // For subscriptions the first pricing phase of the first offer is taken,
                        // which may be an introductory phase rather than the recurring price.
                        val offer = productDetails.subscriptionOfferDetails?.firstOrNull()
                            ?.pricingPhases?.pricingPhaseList?.firstOrNull()
                        offer?.let { (it.priceAmountMicros / 1_000_000.0) to it.priceCurrencyCode }
                            ?: (null to null)
                    }
                }

                // Kept on the instance because PurchaseCompletion reads them later, when it tracks
                // the success.
                currentPrice = price
                currentCurrency = currency

                // The server's transactionId is passed as orderId, so it becomes the account
                // identifier that comes back on the Purchase.
                launchBillingFlow(
                    productDetails = productDetails,
                    type = type,
                    orderId = transactionId,
                    onSuccess = onPurchaseSuccess,
                    onError = onPurchaseFailed
                )
            } else {
                // debugMessage carries Play's reason; the same text goes to tracking and to
                // onPurchaseFailed.
                val errMsg = "QUERY_PRODUCT_FAILED: ${billingResult.debugMessage}"
                trackPurchaseFail(
                    productId,
                    errMsg,
                    transactionId = transactionId
                )
                onPurchaseFailed(errMsg)
            }
        }
    }

    /**
     * Launch Google Play billing flow
     */
    private fun launchBillingFlow(
        productDetails: ProductDetails,
        type: String,                // "CONSUMABLE" | "NON_CONSUMABLE" | khác (subs)
        orderId: String,
        onSuccess: (Boolean, String?) -> Unit,
        onError: (String) -> Unit
    ) {
        // Set before launch so that the listener can fall back to them when Play returns no
        // purchases.
        currentProductId = productDetails.productId
        currentTransactionId = orderId

        val paramsBuilder = BillingFlowParams.newBuilder()
        val productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)

        // Với SUBS thì phải chọn offerToken (base plan / ưu đãi)
        if (productDetails.productType == BillingClient.ProductType.SUBS) {
            // lấy base plan đầu tiên:
            productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken?.let {
                // A subscription launch needs an offer token, and the first offer is used here.
                productParamsBuilder.setOfferToken(it)
            }
        }

        val productDetailsParams = productParamsBuilder.build()

        // The account identifier set here ties the Play purchase back to the server transaction;
        // the listener, handlePurchase and sendIPN read it back from accountIdentifiers.
        val billingFlowParams = paramsBuilder
            .setProductDetailsParamsList(listOf(productDetailsParams))
            .setObfuscatedAccountId(orderId)
            .build()

        // Only a failure to start the flow is reported here; the purchase result itself arrives
        // later in purchasesUpdatedListener.
        val billingResult =
            billingClient.launchBillingFlow(activityRef.get()!!, billingFlowParams)
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            val errMsg = "LAUNCH_BILLING_FAILED: ${billingResult.debugMessage}"
            trackPurchaseFail(
                productDetails.productId,
                errMsg,
                transactionId = orderId
            )
            // Clearing these stops a failed launch from leaving its ids behind for the next
            // listener callback.
            currentProductId = null
            currentTransactionId = null
            onError(errMsg)
        }
    }


    /**
     * Create transaction on server
     */
    @SuppressLint("CheckResult")
    private fun createTransaction(
        params: Map<String, Any>,
        productId: String,
        onSuccess: (TransactionResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        // Any exception while building the request, such as a price that is not numeric, becomes
        // an onError call; errors from the network call go to the subscribe error handler instead.
        try {
            val mutableParams = params.toMutableMap()

            // Values from the caller win; the defaults fill in only keys that are absent.
            if (!mutableParams.containsKey("method")) {
                mutableParams["method"] = "GOOGLE_IN_APP"
            }
            if (!mutableParams.containsKey("language")) {
                mutableParams["language"] = LocaleHelper.getLang(activityRef.get()!!)
            }

            val transactionRequest = CreateTransactionRequest()
            // Calling toString on a missing key gives the text "null", so an absent field is sent
            // as that string rather than left out.
            transactionRequest.server_id = mutableParams["server_id"].toString()
            transactionRequest.server_name = mutableParams["server_name"].toString()
            transactionRequest.character_id = mutableParams["character_id"].toString()
            transactionRequest.character_name = mutableParams["character_name"].toString()
            transactionRequest.order_id = mutableParams["order_id"].toString()
            transactionRequest.order_info = mutableParams["order_info"].toString()
            transactionRequest.package_code = mutableParams["package_code"].toString()
            transactionRequest.product_id = mutableParams["product_id"].toString()
            transactionRequest.currency = mutableParams["currency"].toString()
            transactionRequest.method = mutableParams["method"].toString()
            transactionRequest.language = mutableParams["language"].toString()
            // price goes through toString first, so the map may hold a number or a numeric string;
            // 1.99 and "1.99" both give 1.99, while a missing price throws and is caught below.
            transactionRequest.price = mutableParams["price"].toString().toDouble()

            // The request runs on the io scheduler and results arrive on the main thread, so both
            // handlers can show toasts.
            vsService.createTransaction(transactionRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.status) {
                        // Checkout is tracked with the product, price and currency that the server
                        // returns, and with the caller's order_id.
                        trackInitiatedCheckout(
                            productId = response.data.productId,
                            price = response.data.price,
                            currency = response.data.currency,
                            orderId = transactionRequest.order_id,
                            transactionId = response.data.transactionId
                        )
                        onSuccess(response.data)
                    } else {
                        CustomToast.showToast(
                            activityRef.get(),
                            response.message,
                            CustomToast.ERROR
                        )
                        // A null message falls back to a fixed text for onError, while the toast
                        // gets the raw message.
                        onError(response.message ?: "Create transaction failed")
                    }
                }, { error ->
                    CustomToast.showToast(
                        activityRef.get(),
                        error.message,
                        CustomToast.ERROR
                    )
                    onError("Network error: ${error.message}")
                })

        } catch (e: Exception) {
            onError("Exception: ${e.message}")
        }
    }


    /**
     * The consume result is ignored. Only PurchaseCompletion calls this, for CONSUMABLE purchases
     * after the server accepted the IPN, and consuming lets the item be bought again.
     */
    internal fun consumePurchase(token: String) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(token)
            .build()
        billingClient.consumeAsync(consumeParams) { _, _ -> }
    }

    // Finishes a purchase once the IPN has been accepted
    private class PurchaseCompletion(
        val type: String,
        val service: BillingService,
        val purchase: Purchase,
        val productId: String,
        val orderId: String?,
        val onSuccess: (String) -> Unit
    ) {
        /**
         * Runs only after the IPN succeeds, so the server has recorded the purchase before a
         * consumable is consumed.
         */
        fun finish() {
            if (type == "CONSUMABLE") {
                service.consumePurchase(purchase.purchaseToken)
            }

            // If the activity is gone, the consume above still happens, but tracking, the field
            // reset and the notifications are skipped.
            val activity = service.activityRef.get() ?: return
            // Price and currency come from the in-flight fields; for a restored purchase with no
            // product query in this session they are null and become 0.0 and "USD".
            service.trackPurchaseSuccess(
                productId = productId,
                price = service.currentPrice ?: 0.0,
                currency = service.currentCurrency ?: "USD",
                orderId = service.currentProductId,
                transactionId = orderId
            )
            // Clearing all four fields ends the in-flight purchase.
            service.currentProductId = null
            service.currentTransactionId = null
            service.currentPrice = null
            service.currentCurrency = null
            
            // The listener gets the bare product id as its payload.
            VS.getInstance().handleResultListener?.onActionComplete(
                VS.REQUEST_PAYMENT_SUCCESS,
                VS.RESULT_OK,
                productId
            )
            CustomToast.showToast(
                activity,
                activity.getString(R.string.msg_payment_success),
                CustomToast.SUCCESS
            )
            // Hands control back to the callback that the caller of handlePurchase supplied.
            onSuccess(productId)
        }
    }

    /**
     * Handle completed purchase
     */
    private fun handlePurchase(
        purchase: Purchase,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // Only the first product of a purchase is handled.
        val productId = purchase.products.firstOrNull()
        if (productId == null) {
            trackPurchaseFail(
                "unknown",
                "No product ID in purchase"
            )
            onError("No product ID in purchase")
            return
        }

        val orderId = purchase.accountIdentifiers?.obfuscatedAccountId
        // The type comes from the id's naming pattern in returnTypeProduct, not from Play, and it
        // decides whether the purchase is consumed or acknowledged.
        val type = returnTypeProduct(productId)

        // Completion is wrapped in a no-argument lambda so it can be passed to sendIPN as a plain
        // callback.
        val onIpnSuccess: () -> Unit = {
            PurchaseCompletion(
                type,
                this,
                purchase,
                productId,
                orderId,
                onSuccess
            ).finish()
        }

        val sendIpn: () -> Unit = {
            sendIPN(purchase, onIpnSuccess) { error ->
                trackPurchaseFail(productId, error, orderId)
                onError(error)
            }
        }

        // Acknowledge is fire-and-forget; the IPN is sent right away
        if (type != "CONSUMABLE" && !purchase.isAcknowledged) {
            // Consumables skip this step because consuming also acknowledges them; purchases that
            // are already acknowledged, as in a restore, skip it too.
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(params) { }
        }
        // The IPN is sent whether or not the acknowledgement succeeds.
        sendIpn()
    }

    /**
     * Send IPN to server and finish callback
     */
    @SuppressLint("CheckResult")
    private fun sendIPN(purchase: Purchase, onSuccess: () -> Unit, onError: (String) -> Unit) {

        // Mirrors the Purchase fields; a missing product id or account identifier is sent as an
        // empty string, and purchaseState as its numeric constant.
        val transactionHash = mapOf(
            "orderId" to purchase.orderId,
            "packageName" to purchase.packageName,
            "productId" to (purchase.products.firstOrNull() ?: ""),
            "purchaseTime" to purchase.purchaseTime,
            "purchaseState" to purchase.purchaseState,
            "purchaseToken" to purchase.purchaseToken,
            "quantity" to purchase.quantity,
            "transaction_id" to (purchase.accountIdentifiers?.obfuscatedAccountId
                ?: "")
        )

        // Runs on the io scheduler and delivers results on the main thread, as in
        // createTransaction.
        vsService.paymentIpn(transactionHash)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.status) {
                    onSuccess()
                } else {
                    CustomToast.showToast(
                        activityRef.get(),
                        response.message,
                        CustomToast.ERROR
                    )
                    // Both failure paths show a toast and pass a prefixed message, so callers can
                    // tell a rejected IPN from a network error.
                    onError("IPN failed: ${response.message}")
                }
            }, { error ->
                CustomToast.showToast(
                    activityRef.get(),
                    error.message,
                    CustomToast.ERROR
                )
                onError("IPN error: ${error.message}")
            })
    }

    /**
     * Track initiated checkout event (before purchase)
     */
    private fun trackInitiatedCheckout(
        productId: String,
        price: Double,
        currency: String,
        orderId: String,
        quantity: Int = 1,
        transactionId: String
    ) {
        // A new payload is built on each call and logged before it is handed to tracking; quantity
        // defaults to 1.
        VS.doAFCustomTracking("af_initiated_checkout", buildMap<String, Any> {
            put("af_content_id", productId)
            put("af_content_type", "product")
            put("af_currency", currency)
            put("af_quantity", quantity)
            put("af_price", price)
            // The caller's order_id is sent under this key.
            put("af_payment_info_available", orderId)
            put("af_transaction_id", transactionId)
        }.also{
            Log.i("vihub_tracking create", it.toString())
        })
    }

    /**
     * Track payment failure event
     */
    internal fun trackPurchaseFail(
        productId: String?,
        reason: String,
        transactionId: String? = null
    ) {
        // A missing product id becomes "unknown", and a null or blank transaction id leaves the
        // key out.
        VS.doAFCustomTracking("af_purchase_fail", buildMap<String, Any> {
            put("af_content_id", productId ?: "unknown")
            put("af_content_type", "product")
            put("af_reason", reason)
            transactionId?.takeIf { it.isNotBlank() }?.let {
                put("af_transaction_id", it)
            }
        }.also{ Log.i("vihub_tracking fail", it.toString())})
    }

    /**
     * Track payment success event
     */
    internal   fun trackPurchaseSuccess(
        productId: String,
        price: Double?,
        currency: String?,
        quantity: Int = 1,
        orderId: String? = null,
        transactionId: String?,
    ) {
        // A null price or currency becomes 0.0 or "USD"; revenue is price times quantity, so 2.5
        // with quantity 2 gives 5.0.
        val finalAmount = price ?: 0.0
        val finalCurrency = currency ?: "USD"
        VS.doAFCustomTracking(
            eventName = "af_purchase",
            eventValues = buildMap<String, Any> {
                put("af_price", finalAmount)
                put("af_revenue", finalAmount * quantity)
                put("af_currency", finalCurrency)
                put("af_quantity", quantity)
                put("af_content_id", productId)
                put("af_content_type", "product")
                // Null or blank values leave the key out rather than sending empty strings.
                orderId?.takeIf { it.isNotBlank() }?.let { put("af_payment_info_available", it) }
                transactionId?.takeIf { it.isNotBlank() }?.let {
                    put("af_transaction_id", it)
                }
            }.also{Log.i("vihub_tracking success", it.toString())}
        )
    }

    /**
     * Process new purchase transaction
     */
    fun processNewPurchase(
        params: Map<String, Any>,
        onSuccess: (Boolean, String?) -> Unit,
        onError: (String) -> Unit
    ) {
        // A missing product_id becomes "unknown", and that string still drives type detection and
        // the product query.
        val productId = params["product_id"]?.toString() ?: "unknown"

        // The server transaction must exist before Play is queried, because its id is attached to
        // the billing flow.
        createTransaction(params, productId, { transactionData ->
            val type = returnTypeProduct(productId)

            // Failures after the server transaction exists are tracked with its id, and onSuccess
            // is passed through unchanged.
            queryAndPurchase(productId,  type, params["order_id"].toString(), transactionData.transactionId, onSuccess) { error ->
                trackPurchaseFail(productId, error, transactionId = transactionData.transactionId)
                onError(error)
            }

        }, { error ->
            trackPurchaseFail(productId, error)
            // A failure to create the transaction is tracked without a transaction id.
            onError(error)
        })
    }

    /**
     * Restore previous purchases
     */
    fun restorePurchases(onSuccess: (String) -> Unit, onError: (String) -> Unit) {

        // Deferred until the client connects. Both queries start together and their results may
        // interleave, and each purchased item produces its own onSuccess or onError.
        whenReady {
            checkPurchases(
                productType = BillingClient.ProductType.INAPP,
                onSuccess = onSuccess,
                onError = onError
            )

            checkPurchases(
                productType = BillingClient.ProductType.SUBS,
                onSuccess = onSuccess,
                onError = onError
            )
        }
    }

    /**
     * Only PURCHASED items are handed on; purchases still pending are left alone.
     */
    private fun checkPurchases(
        productType: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(productType)
            .build()

        billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Each purchased item, acknowledged or not, goes through the IPN again, so the
                // server receives repeat IPNs for restored purchases.
                purchases.forEach { purchase ->
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        handlePurchase(purchase, onSuccess, onError)
                    }
                }
            } else {
                // A failure here calls onError once for each product type whose query fails.
                trackPurchaseFail("unknown",  "QUERY_PURCHASES_FAILED: ${billingResult.debugMessage}")
                onError("Query purchases failed")
            }
        }
    }

    companion object {
        /**
         * Volatile so that a fully built instance is visible to threads that read it outside the
         * lock.
         */
        @Volatile
        private var INSTANCE: BillingService? = null

        /**
         * Returns the existing instance when there is one; the activity is used only when the
         * instance is first created, so later activities do not replace the stored weak reference.
         */
        fun getInstance(activity: Activity): BillingService {
            return INSTANCE ?: synchronized(this) {
                INSTANCE = BillingService(activity)
                INSTANCE!!
            }
        }
    }
}

/**
 * Matches substrings anywhere in the lowercased id, in this order: "com.app.sub_monthly" gives
 * SUBSCRIPTION, "NCS_skin" gives NON_CONSUMABLE and "gold_100" gives CONSUMABLE, while an id
 * containing both "sub_" and "ncs_" counts as a subscription.
 */
fun returnTypeProduct(productId: String): String {
    val type = when {
        productId.lowercase().contains("sub_") -> "SUBSCRIPTION"
        productId.lowercase().contains("ncs_") -> "NON_CONSUMABLE"
        else -> "CONSUMABLE"
    }
    return type
}
