// Stand-in for Google Play Billing (not the vendor's code): a listed product, its id as its title, at 990000
// micros USD: an in-app product has a one-time offer, a subscription one offer of one price.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String id;
    private final boolean subscription;

    ProductDetails(String id, boolean subscription) {
        this.id = id;
        this.subscription = subscription;
    }

    public String getProductId() {
        return id;
    }

    public String getTitle() {
        return id;
    }

    /**
     * Always empty here, unlike Play Billing, which returns the listed description.
     */
    public String getDescription() {
        return "";
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return subscription ? null : new OneTimePurchaseOfferDetails();
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscription ? Collections.singletonList(new SubscriptionOfferDetails(id)) : null;
    }

    public static final class OneTimePurchaseOfferDetails {
        public long getPriceAmountMicros() {
            return 990000;
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String id;

        SubscriptionOfferDetails(String id) {
            this.id = id;
        }

        /**
         * A made-up token built from the id; Play Billing gives a token issued by the Play Store.
         */
        public String getOfferToken() {
            return id + "-offer";
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public static final class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public static final class PricingPhase {
        public long getPriceAmountMicros() {
            return 990000;
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }
    }
}
