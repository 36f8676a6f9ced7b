package vn.garritia.sdk.ui.payment;

import java.util.Map;

/**
 * Told when the payment info was saved, with the params that were submitted. Kept in
 * CallbackManager.
 */
public interface CallbackPayment {
    void onResult(Map<String, String> params);
}
