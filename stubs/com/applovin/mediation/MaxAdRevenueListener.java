// Stand-in for AppLovin MAX (not the vendor's code): revenue callback fired when an ad is shown.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
