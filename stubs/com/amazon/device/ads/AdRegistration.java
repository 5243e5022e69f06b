// Stand-in for Amazon APS/DTB (not the vendor's code): records the app key and registration options.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class AdRegistration {
    static final String TAG = "AmazonStandIn";
    private static final AdRegistration INSTANCE = new AdRegistration();
    private static String appKey;

    private AdRegistration() {
    }

    /**
     * Ignores the context and only stores the key for DTBAdRequest, whereas the real call sets up
     * the Amazon SDK.
     */
    public static synchronized AdRegistration getInstance(String key, Context context) {
        appKey = key;
        Log.i(TAG, "AdRegistration key=" + key);
        return INSTANCE;
    }

    static synchronized String getAppKey() {
        return appKey;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        Log.i(TAG, "ad network info " + info);
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        Log.i(TAG, "MRAID versions " + Arrays.toString(versions));
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        Log.i(TAG, "MRAID policy " + policy);
    }

    public static void enableTesting(boolean enabled) {
        Log.i(TAG, "testing " + enabled);
    }

    public static void enableLogging(boolean enabled) {
        Log.i(TAG, "logging " + enabled);
    }
}
