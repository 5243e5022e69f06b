// Stand-in for AppLovin MAX (not the vendor's code): what the project reads from a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
    String getNetworkPlacement();
    String getNetworkName();
    double getRevenue();
    String getPlacement();
}
