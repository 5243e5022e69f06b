// Stand-in for Google Play Billing (not the vendor's code): a listed product (older API), its id as its title, at 990000 micros USD.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return "";
    }

    public long getPriceAmountMicros() {
        return 990000;
    }

    public String getPriceCurrencyCode() {
        return "USD";
    }
}
