// Stand-in for Google Play Billing's ConsumeResponseListener: told how a consume went, with its token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
