// Stand-in for AppLovin MAX (not the vendor's code): lifecycle callbacks plus the reward callback.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
