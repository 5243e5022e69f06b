// Stand-in for AppLovin MAX (not the vendor's code): rewarded ad, one per ad unit id, rewards before hiding.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super("rewarded", adUnitId, activity);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return INSTANCES.computeIfAbsent(adUnitId, id -> new MaxRewardedAd(id, activity));
    }

    public void setLocalExtraParameter(String key, Object value) {
        logExtra(key, value);
    }

    public void showAd(Activity activity) {
        show();
    }

    @Override
    void afterRevenue(MaxAdListener l, MaxAd shown) {
        // A fixed reward here; AppLovin MAX takes the label and amount from the ad unit's setup.
        MaxReward reward = StandIn.reward("coins", 1);
        Log.i(StandIn.TAG, "rewarded user rewarded unit=" + adUnitId + " " + reward);
        StandIn.post(() -> {
            if (l instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) l).onUserRewarded(shown, reward);
            }
        });
    }
}
