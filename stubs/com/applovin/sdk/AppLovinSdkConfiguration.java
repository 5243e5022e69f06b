// Stand-in for AppLovin MAX (not the vendor's code): empty configuration handed to the init listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
