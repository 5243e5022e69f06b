// Stand-in for Google Play Billing (not the vendor's code): a purchase, as its JSON.
package com.android.billingclient.api;

public class Purchase {
    private final String originalJson;

    Purchase(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
