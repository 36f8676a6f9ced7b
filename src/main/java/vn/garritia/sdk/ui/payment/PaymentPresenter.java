/*
 * Runs a Google Play Billing purchase for the view. Once billing setup succeeds, it first
 * re-checks pending in-app purchases, then, unless auto-consume is set, asks the backend to create
 * a transaction, queries the returned product and launches the purchase through PaymentModel.
 * Completed purchases come back through purchasesUpdatedListener into model.handlePurchase, and
 * the model reports them through grantProductListener. The presenter then posts the purchase to
 * the server IPN endpoint, consumes consumables only after the server accepts, releases billing
 * and notifies the VS result listener. Mutable fields carry the transaction id, product id, price
 * and currency between these asynchronous steps, and each failure path goes through
 * handlePaymentFailed.
 */
package vn.garritia.sdk.ui.payment;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.CreateTransactionRequest;
import vn.garritia.sdk.data.model.TransactionResponse;
import vn.garritia.sdk.data.remote.ServiceUtils;
import vn.garritia.sdk.data.remote.VSService;
import vn.garritia.sdk.helpers.LocaleHelper;
import vn.garritia.sdk.ui.base.BasePresenter;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.ui.widget.ProgressDialog;
import vn.garritia.sdk.utils.PaymentUtils;

public class PaymentPresenter extends BasePresenter<PaymentView> {
    private final PaymentModel model;
    private final Activity activity;
    private final VSService vsService;
    private final ProgressDialog loading;
    /**
     * Set only by queryAndPurchaseProduct and read by handlePaymentFailed as the tracked content
     * id, so a failure that happens before any product query reports null here.
     */
    private String mCurrentProductId;
    /**
     * mTransactionId and mProductId are filled from the create-transaction response just before
     * queryAndPurchaseProduct runs, and mProductId is what purchaseProduct receives.
     */
    private String mOrderId, mTransactionId, mProductId;
    /**
     * Holds the same map object the caller passed to createTransaction; handleCreateTransaction
     * adds default method and language entries to it in place.
     */
    private Map<String, Object> mParams;
    /**
     * Price in major currency units, converted from store micros by the latest product query. It
     * is 0.0, and mCurrency is null, until a query succeeds, so a purchase granted before that
     * reports zero price and revenue.
     */
    private double mPrice;
    private String mCurrency;

    /**
     * With isAutoConsume true, the presenter only re-handles pending purchases after setup and
     * never creates a new transaction; with false, setup success also starts
     * createTransaction(params).
     */
    public PaymentPresenter(Activity activity, Map<String, Object> params, boolean isAutoConsume) {
        this.activity = activity;
        vsService = ServiceUtils.createPaymentService();
        // Java runs field initializers before the constructor body, so purchasesUpdatedListener
        // and grantProductListener are already assigned when they are handed to the model here.
        model = new PaymentModel(activity, purchasesUpdatedListener, grantProductListener);
        // 1. Kết nối với BillingClient
        model.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // The pending check is started before the new transaction, so purchases left over
                // from earlier sessions are handed to the model first.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    // The literal "inapp" is the value of BillingClient.ProductType.INAPP, so only
                    // one-time products are re-checked, not subscriptions.
                    checkAndHandlePendingPurchases("inapp");
                    if (!isAutoConsume) {
                        createTransaction(params);
                    }
                } else {
                    String errorMessage = PaymentUtils.getBillingResponseName(billingResult.getResponseCode());
                    Log.i("VIHUB", "Billing setup failed::" + errorMessage);
                    // A setup failure is reported to the host as a payment failure, carrying the
                    // readable name of the response code.
                    handlePaymentFailed(errorMessage);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The disconnect is only logged; nothing here reconnects, so later billing calls
                // depend on what PaymentModel does after a lost connection.
                Log.d("VIHUB", "Billing service disconnected");
            }
        });

        loading = new ProgressDialog(activity);
    }

    // 2. Lắng nghe kết quả mua hàng
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
            if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // Only the first product id of each purchase decides its type; the id's prefix
                    // rules in returnTypeProduct select the type passed to the model.
                    String productId = purchase.getProducts().get(0);
                    if (productId != null && !productId.isEmpty()) {
                        String typeProduct = returnTypeProduct(productId);
                        Log.i("VIHUB", "onPurchasesUpdated OK::" + productId + "::" + typeProduct);
                        model.handlePurchase(purchase, typeProduct);
                    } else {
                        // A null or empty first id ends the loop, so later purchases in the same
                        // list are not handled by this callback.
                        break;
                    }
                }
            } else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                // The cancel branch reports failure but keeps the billing connection open, unlike
                // the branch below.
                String errorMessage = PaymentUtils.getBillingResponseName(result.getResponseCode());
                Log.i("VIHUB", "onPurchasesUpdated CANCEL::" + errorMessage);
                handlePaymentFailed(errorMessage);
            } else {
                String errorMessage = PaymentUtils.getBillingResponseName(result.getResponseCode());
                Log.i("VIHUB", "onPurchasesUpdated FAILED::" + errorMessage);
                // For other error codes the billing connection is released before the host is told
                // of the failure.
                release();
                handlePaymentFailed(errorMessage);
            }
        }
    };

    /**
     * The model calls onGrantProduct once a purchase is ready to be granted; the grant is then
     * confirmed with the backend before any consume happens.
     */
    PaymentModel.GrantProductListener grantProductListener = new PaymentModel.GrantProductListener() {

        @Override
        public void onGrantProduct(Purchase purchase) {
            sendPurchaseIpnToServerAndConsumeIfConsumable(purchase);
        }

        @Override
        public void onFailed(String errorMessage) {
            handlePaymentFailed(errorMessage);
        }
    };

    public void checkAndHandlePendingPurchases(String productType) {
        model.checkAndHandlePendingPurchases(productType);
    }

    public void createTransaction(Map<String, Object> mParams) {
        this.mParams = mParams;
        handleCreateTransaction(mParams);
    }

    public void queryAndPurchaseProduct(String mCurrentProductId, String typeProduct,
                                        String orderId, String transactionId, String productId) {
        this.mOrderId = orderId;
        this.mCurrentProductId = mCurrentProductId;
        // CONSUMABLE and NON_CONSUMABLE map to INAPP; every other value, including "SUBSCRIPTION"
        // and null, maps to SUBS.
        String productType = Objects.equals(typeProduct, "CONSUMABLE") || Objects.equals(typeProduct, "NON_CONSUMABLE") ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
        model.queryProducts(mCurrentProductId, productType, new ProductQueryListener() {
            @Override
            public void onProductsQueried(List<ProductDetails> productDetailsList) {
                // An empty result list does nothing: no purchase is launched and no failure is
                // reported to the host.
                if (!productDetailsList.isEmpty()) {
                    ProductDetails productDetails = productDetailsList.get(0);
                    productDetails.getProductId();
                    if (productType.equals(BillingClient.ProductType.INAPP)) {
                        ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
                        long priceMicros = offer.getPriceAmountMicros();
                        // The store gives prices in micros, so 22_990_000 micros becomes 22.99.
                        double price = priceMicros / 1_000_000.0;
                        mPrice = price;
                        String currency = offer.getPriceCurrencyCode();
                        mCurrency = currency;
                    }
                    if (productType.equals(BillingClient.ProductType.SUBS)) {
                        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                        // Subscriptions take the first offer's first pricing phase; with no
                        // offers, mPrice and mCurrency keep whatever values they already had.
                        if (!offers.isEmpty()) {
                            ProductDetails.SubscriptionOfferDetails offer = offers.get(0);
                            offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                            long priceMicros = offer.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                            double price2 = priceMicros / 1_000_000.0;
                            mPrice = price2;
                            String currency = offer.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                            mCurrency = currency;
                        }
                    }
                    // The call passes the mProductId field rather than a local;
                    // handleCreateTransaction sets that field to this same product id just before
                    // calling here.
                    model.purchaseProduct(activity, productDetails, typeProduct, orderId, transactionId, mProductId);
                }
            }

            @Override
            public void onQueryError(BillingResult billingResult) {
                // A query error is only shown as a toast; the host's result listener is not
                // notified.
                CustomToast.showToast(activity, billingResult.getDebugMessage(), CustomToast.ERROR);
            }
        });
    }

    @NonNull
    private Map<String, Object> getParams(Purchase purchase) {
        // Lấy ORDER ID từ Purchase
        String orderId = purchase.getOrderId();
        // Lấy thông tin từ Purchase
        String productId = purchase.getProducts().get(0);
        String packageName = purchase.getPackageName();
        String purchaseToken = purchase.getPurchaseToken();
        Integer purchaseState = purchase.getPurchaseState();
        Long purchaseTime = purchase.getPurchaseTime();
        Integer quantity = purchase.getQuantity();
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        Objects.requireNonNull(identifiers);
        String obfuscatedAccountId = identifiers.getObfuscatedAccountId();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("packageName", packageName);
        // A null first product id is left out of the map, and logPurchaseEvent then sends a null
        // content id.
        if (productId != null)
            params.put("productId", productId);
        params.put("purchaseTime", purchaseTime);
        params.put("purchaseState", purchaseState);
        params.put("purchaseToken", purchaseToken);
        params.put("quantity", quantity);
        // The server receives the account identifier stored on the purchase under the
        // transaction_id key.
        params.put("transaction_id", obfuscatedAccountId);
        return params;
    }

    /**
     * Fills in defaults for method ("GOOGLE_IN_APP") and language; every other key read below is
     * required. A missing key throws NullPointerException, and a non-numeric price such as "abc"
     * throws NumberFormatException. Either is caught at the outer catch and only logged, so no
     * request is sent and the host gets no failure callback.
     */
    private void handleCreateTransaction(Map<String, Object> map) {
        try {
            if (!map.containsKey("method")) {
                map.put("method", "GOOGLE_IN_APP");
            }
            if (!map.containsKey("language")) {
                map.put("language", LocaleHelper.getLang(activity));
            }
            CreateTransactionRequest request = new CreateTransactionRequest();
            request.server_id = Objects.requireNonNull(map.get("server_id")).toString();
            request.server_name = Objects.requireNonNull(map.get("server_name")).toString();
            request.character_id = Objects.requireNonNull(map.get("character_id")).toString();
            request.character_name = Objects.requireNonNull(map.get("character_name")).toString();
            request.order_id = Objects.requireNonNull(map.get("order_id")).toString();
            request.order_info = Objects.requireNonNull(map.get("order_info")).toString();
            request.package_code = Objects.requireNonNull(map.get("package_code")).toString();
            request.product_id = Objects.requireNonNull(map.get("product_id")).toString();
            request.currency = Objects.requireNonNull(map.get("currency")).toString();
            request.method = Objects.requireNonNull(map.get("method")).toString();
            request.language = Objects.requireNonNull(map.get("language")).toString();
            // The price is read through its string form, so 22.99 or "22.99" both parse to 22.99.
            request.price = Double.parseDouble(Objects.requireNonNull(map.get("price")).toString());
            Thread thread = new Thread(() -> {
                try {
                    // show and dismiss are posted to the UI thread because this code runs on a
                    // worker thread.
                    activity.runOnUiThread(loading::show);
                    // The request runs on the io scheduler and its results are delivered on the
                    // Android main thread, where the toast and billing calls below run.
                    vsService.createTransaction(request)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<TransactionResponse>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                }

                                @Override
                                public void onNext(@NonNull TransactionResponse value) {
                                    // A true status stores the transaction and product ids and
                                    // sends the checkout tracking event. The store query is
                                    // launched only when the returned product id is non-empty,
                                    // with order_id taken from the caller's map.
                                    if (value.getStatus()) {
                                        Gson gRequest = new Gson();
                                        Object objRequest = value.getData();
                                        gRequest.toJson(objRequest);

                                        String productId = value.getData().getProductId();
                                        mTransactionId = value.getData().getTransactionId();
                                        mProductId = productId;
                                        String typeProduct = returnTypeProduct(productId);
                                        logInitiatedCheckoutEvent(map, value);
                                        if (productId != null && !productId.isEmpty()) {
                                            queryAndPurchaseProduct(productId, typeProduct, Objects.requireNonNull(map.get("order_id")).toString(), mTransactionId, productId);
                                        }
                                    } else {
                                        // A false status or a network error below ends the flow
                                        // with a toast only; handlePaymentFailed is not called.
                                        CustomToast.showToast(activity, value.getMessage(), CustomToast.ERROR);
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    CustomToast.showToast(activity, e.getMessage(), CustomToast.ERROR);
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                } catch (Exception ex) {
                    Log.e("ERROR", "EXCEPTION: " + ex.getMessage());
                } finally {
                    activity.runOnUiThread(loading::dismiss);
                }
            });
            thread.start();
        } catch (Exception e) {
            Log.i("VIHUB", "iap request ERR::" + e.getMessage());
        }
    }

    /**
     * Notifies the host's result listener with REQUEST_PAYMENT_FAILED and the message. The failure
     * tracking event is sent only when a listener is registered.
     */
    private void handlePaymentFailed(String errorMessage) {
        VS.HandleResultListener handleResultListener = VS.Companion.getInstance().getHandleResultListener();
        if (handleResultListener != null) {
            handleResultListener.onActionComplete(
                    VS.REQUEST_PAYMENT_FAILED,
                    VS.RESULT_OK,
                    errorMessage
            );
            Map<String, Object> afFailMap = new HashMap<>();
            afFailMap.put("af_content_id", mCurrentProductId);
            afFailMap.put("af_content_type", "product");
            afFailMap.put("reason", errorMessage);
            VS.Companion.doAFCustomTracking("af_purchase_fail", afFailMap);
        }
    }

    /**
     * Price and currency come from the server's transaction data, not from the store listing. The
     * quantity is fixed at 1, and af_payment_info_available carries the caller's order_id.
     */
    private void logInitiatedCheckoutEvent(Map<String, Object> map, TransactionResponse value) {
        // Gửi sự kiện af_initiated_checkout
        String productIdContent = value.getData().getProductId();
        String afCurrency = value.getData().getCurrency();
        Double price = value.getData().getPrice();
        Map<String, Object> afInitiatedCheckoutMap = new HashMap<>();
        afInitiatedCheckoutMap.put("af_content_id", productIdContent);
        afInitiatedCheckoutMap.put("af_content_type", "product");
        afInitiatedCheckoutMap.put("af_currency", afCurrency);
        afInitiatedCheckoutMap.put("af_quantity", 1);
        afInitiatedCheckoutMap.put("af_price", price);
        afInitiatedCheckoutMap.put("af_payment_info_available", map.get("order_id"));
        VS.Companion.doAFCustomTracking("af_initiated_checkout", afInitiatedCheckoutMap);
    }

    /**
     * Revenue is quantity times mPrice, so quantity 2 at 22.99 gives 45.98. A missing quantity
     * becomes the string "null", which fails to parse; the catch logs it and no event is sent.
     */
    private void logPurchaseEvent(Map<String, Object> map) {
        try {
            // Lấy giá trị quantity và chuyển đổi thành số nguyên
            int quantity = Integer.parseInt(String.valueOf(map.get("quantity")));
            Double afRevenue = quantity * mPrice;

            // Tạo Map để chứa dữ liệu sự kiện af_purchase
            Map<String, Object> afPurchaseMap = new HashMap<>();
            afPurchaseMap.put("af_price", mPrice);
            afPurchaseMap.put("af_revenue", afRevenue);
            afPurchaseMap.put("af_currency", mCurrency);
            afPurchaseMap.put("af_quantity", quantity);
            afPurchaseMap.put("af_content_id", map.get("productId"));
            afPurchaseMap.put("af_content_type", "product");

            // Gửi sự kiện af_purchase
            VS.Companion.doAFCustomTracking("af_purchase", afPurchaseMap);

        } catch (Exception e) {
            Log.e("VIHUB", Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Builds the same event name and payload as logInitiatedCheckoutEvent, from the server's
     * transaction data and the caller's order_id.
     */
    private void logPurchaseFailEvent(Map<String, Object> map, TransactionResponse value) {
        // Gửi sự kiện af_initiated_checkout
        String productIdContent = value.getData().getProductId();
        String afCurrency = value.getData().getCurrency();
        Double price = value.getData().getPrice();
        Map<String, Object> afInitiatedCheckoutMap = new HashMap<>();
        afInitiatedCheckoutMap.put("af_content_id", productIdContent);
        afInitiatedCheckoutMap.put("af_content_type", "product");
        afInitiatedCheckoutMap.put("af_currency", afCurrency);
        afInitiatedCheckoutMap.put("af_quantity", 1);
        afInitiatedCheckoutMap.put("af_price", price);
        afInitiatedCheckoutMap.put("af_payment_info_available", map.get("order_id"));
        VS.Companion.doAFCustomTracking("af_initiated_checkout", afInitiatedCheckoutMap);
    }

    /**
     * Called after server confirmation and on non-cancel purchase errors; what releasing involves
     * is up to PaymentModel.
     */
    public void release() {
        model.release();
    }

    private void queryInAppPurchases() {
        // Each owned in-app purchase is classified by its first product id and passed to
        // model.handlePurchase, the same path purchasesUpdatedListener uses.
        model.queryPurchases(BillingClient.ProductType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    String typeProduct = returnTypeProduct(purchase.getProducts().get(0));
                    model.handlePurchase(purchase, typeProduct);
                    if (Objects.equals(typeProduct, "CONSUMABLE")) {
                        Log.i("VIHUB", "iap product::" + purchase.toString());
                    }
                    if (Objects.equals(typeProduct, "NON_CONSUMABLE")) {
                        Log.i("VIHUB", "iap product::" + purchase.toString());
                    }
                }
            }
        });
    }

    /**
     * Matches by substring anywhere in the lowercased id, checking "sub_" before "ncs_". For
     * example, "com.game.SUB_month" gives SUBSCRIPTION, "ncs_sword" gives NON_CONSUMABLE,
     * "sub_ncs_x" gives SUBSCRIPTION and "gem_100" gives CONSUMABLE. A null id throws
     * NullPointerException.
     */
    private String returnTypeProduct(String productId) {
        String TAG_SUBSCRIPTION = "sub_";
        String TAG_NON_CONSUMABLE = "ncs_";
        productId = productId.toLowerCase();
        if (productId.contains(TAG_SUBSCRIPTION)) {
            return "SUBSCRIPTION";
        } else if (productId.contains(TAG_NON_CONSUMABLE))
            return "NON_CONSUMABLE";
        else
            return "CONSUMABLE";
    }

    /**
     * Posts the purchase to the IPN endpoint like sendPurchaseIpnToServerAndConsumeIfConsumable
     * but never consumes it; on success it tracks, releases billing and notifies the host.
     */
    private void sendPurchaseIpnToServer(Purchase purchase) {
        try {
            Map<String, Object> params = getParams(purchase);
            vsService.paymentIpn(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<TransactionResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull TransactionResponse response) {
                            if (response.getStatus()) {
                                // The success toast uses the context held by VS rather than the
                                // activity.
                                CustomToast.showToast(VS.Companion.getInstance().getContext(),
                                        VS.Companion.getInstance().getContext().getString(R.string.msg_payment_success),
                                        CustomToast.SUCCESS);
                                logPurchaseEvent(params);
                                release();

                                VS.HandleResultListener handleResultListener = VS.Companion.getInstance().getHandleResultListener();
                                if (handleResultListener != null) {
                                    handleResultListener.onActionComplete(VS.REQUEST_PAYMENT_SUCCESS, VS.RESULT_OK, "Payment success");
                                }
                            } else {
                                CustomToast.showToast(activity, response.getMessage(), CustomToast.ERROR);
                                // A false server status is reported to the host under the fixed
                                // code BILLING_VERIFY_ERROR, and a transport error under
                                // UNEXPECTED_ERROR.
                                handlePaymentFailed("BILLING_VERIFY_ERROR");
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            CustomToast.showToast(activity, e.getMessage(), CustomToast.ERROR);
                            handlePaymentFailed("UNEXPECTED_ERROR");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            String errorMessage = Objects.requireNonNull(e.getMessage());
            Log.e("ERROR", errorMessage);
            handlePaymentFailed(e.getMessage());
        }
    }

    /**
     * Consumes only after the server accepts the purchase, and only for CONSUMABLE ids.
     * NON_CONSUMABLE and SUBSCRIPTION purchases, and any purchase the server rejects or that
     * errors in transit, are not consumed here.
     */
    private void sendPurchaseIpnToServerAndConsumeIfConsumable(Purchase purchase) {
        try {
            // Lấy Order ID và thông tin từ Purchase
            Map<String, Object> params = getParams(purchase);
            // Gửi thông tin đến server
            vsService.paymentIpn(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<TransactionResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull TransactionResponse response) {
                            if (response.getStatus()) {
                                CustomToast.showToast(VS.Companion.getInstance().getContext(),
                                        VS.Companion.getInstance().getContext().getString(R.string.msg_payment_success),
                                        CustomToast.SUCCESS);
                                logPurchaseEvent(params);

                                // The type is derived again from the purchase's own first product
                                // id, not from mProductId, so a pending purchase from an earlier
                                // session is classified correctly.
                                String productType = returnTypeProduct(purchase.getProducts().get(0));
                                if ("CONSUMABLE".equals(productType)) {
                                    model.consumePurchaseAfterServerSuccess(purchase);
                                }

                                // The consume call is issued before the billing connection is
                                // released and before the host is told of success.
                                release();
                                VS.HandleResultListener handleResultListener = VS.Companion.getInstance().getHandleResultListener();
                                if (handleResultListener != null) {
                                    handleResultListener.onActionComplete(VS.REQUEST_PAYMENT_SUCCESS, VS.RESULT_OK, "Payment success");
                                }
                            } else {
                                CustomToast.showToast(activity, response.getMessage(), CustomToast.ERROR);
                                handlePaymentFailed("BILLING_VERIFY_ERROR");
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            CustomToast.showToast(activity, e.getMessage(), CustomToast.ERROR);
                            handlePaymentFailed("UNEXPECTED_ERROR");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            // Exceptions from getParams or from building the request land here and are reported
            // with the exception's message as the failure reason.
            Log.e("ERROR", "Exception in sendPurchaseIpnToServer: " + e.getMessage());
            handlePaymentFailed(e.getMessage());
        }
    }
}
