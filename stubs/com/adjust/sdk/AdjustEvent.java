// Stand-in for the Adjust SDK (not the vendor's code): an event to track.
package com.adjust.sdk;

public class AdjustEvent {
    final String token;
    Double revenue;
    String currency;
    String orderId;

    public AdjustEvent(String eventToken) {
        token = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
