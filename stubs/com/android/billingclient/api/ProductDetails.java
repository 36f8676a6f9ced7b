// Stand-in for Google Play Billing's ProductDetails: a product described from its id and type alone.
// The price is derived from the id (0.99 to 99.99 USD); INAPP gets a one-time offer, SUBS one
// subscription offer with a single pricing phase.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    private ProductDetails(String productId, String productType, OneTimePurchaseOfferDetails oneTime,
                           List<SubscriptionOfferDetails> subscriptions) {
        this.productId = productId;
        this.productType = productType;
        this.oneTimePurchaseOfferDetails = oneTime;
        this.subscriptionOfferDetails = subscriptions;
    }

    static ProductDetails describe(String productId, String productType) {
        long micros = (Math.floorMod(productId.hashCode(), 100) + 1) * 1_000_000L - 10_000L;
        String currency = "USD";
        String formatted = NumberFormat.getCurrencyInstance(Locale.US).format(micros / 1_000_000.0);
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            PricingPhase phase = new PricingPhase(micros, currency, formatted);
            SubscriptionOfferDetails offer = new SubscriptionOfferDetails("offer." + productId,
                    new PricingPhases(Collections.singletonList(phase)));
            return new ProductDetails(productId, productType, null, Collections.singletonList(offer));
        }
        return new ProductDetails(productId, productType, new OneTimePurchaseOfferDetails(micros, currency, formatted), null);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return productId;
    }

    public String getDescription() {
        return productId;
    }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    /** Null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    /** The price a one-time offer and a subscription's pricing phase both carry. */
    public static class Price {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String formattedPrice;

        Price(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            super(priceAmountMicros, priceCurrencyCode, formattedPrice);
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase extends Price {
        PricingPhase(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            super(priceAmountMicros, priceCurrencyCode, formattedPrice);
        }
    }
}
