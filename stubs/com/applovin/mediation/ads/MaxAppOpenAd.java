// Stand-in for AppLovin MAX (not the vendor's code): app-open ad using the shared full-screen logic.
package com.applovin.mediation.ads;

import android.content.Context;

public class MaxAppOpenAd extends FullscreenAd {
    public MaxAppOpenAd(String adUnitId, Context context) {
        super("app-open", adUnitId, context);
    }

    public void showAd() {
        show();
    }
}
