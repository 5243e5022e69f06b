// Stand-in for Amazon APS/DTB (not the vendor's code): wraps the mediation network given to AdRegistration.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }

    @Override
    public String toString() {
        return "network=" + network;
    }
}
