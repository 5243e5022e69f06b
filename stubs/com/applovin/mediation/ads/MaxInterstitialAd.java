// Stand-in for AppLovin MAX (not the vendor's code): interstitial ad using the shared full-screen logic.
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super("interstitial", adUnitId, activity);
    }

    public void setLocalExtraParameter(String key, Object value) {
        logExtra(key, value);
    }

    public void showAd(Activity activity) {
        show();
    }
}
