/*
 * Mutable holder for one ad event, filled through setters and read through getters by listeners.
 * Every field is null, or 0.0 for revenue, until it is set.
 */
package mediation;

/** One ad event: which ad, where, from which network and what it earned. */
public class AdEvent {
    private String eventType;
    private String eventName;
    private String placement;
    /**
     * AdListener.onAdLoadFailed(int, String) stores the code and message here, joined by one
     * space; code 204 and "no fill" give "204 no fill", and every other field stays unset.
     */
    private String status;
    private String adUnitId;
    private String networkPlacement;
    private String networkName;
    /**
     * A double where 0.0 also means unset, so nothing here tells a missing revenue from a real
     * zero.
     */
    private double revenue;
    private String maxPlacement;

    public String getEventType() { return eventType; }
    public void setEventType(String eventType) { this.eventType = eventType; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public String getPlacement() { return placement; }
    public void setPlacement(String placement) { this.placement = placement; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public String getNetworkPlacement() { return networkPlacement; }
    public void setNetworkPlacement(String networkPlacement) { this.networkPlacement = networkPlacement; }
    public String getNetworkName() { return networkName; }
    public void setNetworkName(String networkName) { this.networkName = networkName; }
    public double getRevenue() { return revenue; }
    public void setRevenue(double revenue) { this.revenue = revenue; }
    public String getMaxPlacement() { return maxPlacement; }
    public void setMaxPlacement(String maxPlacement) { this.maxPlacement = maxPlacement; }
}
