// Stand-in for AppLovin MAX (not the vendor's code): one SDK object that records initialization and settings.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public static final String VERSION = "standin-1.0";
    private static final String TAG = "AppLovinStandIn";
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private volatile boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        Log.i(TAG, "initialize key=" + config.sdkKey + " provider=" + config.mediationProvider);
        // Set at once, before the listener runs; AppLovin MAX reports initialized only once setup
        // has finished.
        initialized = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "initialized key=" + config.sdkKey);
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Only logs; no debugger screen opens.
     */
    public void showMediationDebugger() {
        Log.i(TAG, "mediation debugger shown initialized=" + initialized);
    }
}
