// Stand-in for AppLovin MAX (not the vendor's code): reward handed to onUserRewarded (the project reads no members).
package com.applovin.mediation;

public interface MaxReward {
}
