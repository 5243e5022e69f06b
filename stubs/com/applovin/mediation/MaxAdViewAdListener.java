// Stand-in for AppLovin MAX (not the vendor's code): banner callbacks (lifecycle plus expand/collapse).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);
    void onAdCollapsed(MaxAd ad);
}
