/*
 * Holds the SDK's settings for the game, one shared instance with a switch and the Unity object
 * and method that receive messages. The activity lifecycle calls into it. Creation starts the
 * AppLovin adapters and tells AdsInitializer about the activity, each start makes sure an app-open
 * ad is loaded, and the other steps only log.
 */
package app.sdk;

import analytics.Analytics;
import app.device.Logger;
import app.install.AdsInitializer;
import mediation.AppLovinAdapterManager;

import android.app.Activity;

/**
 * The SDK's settings for the game (the Unity object and method that receive its messages)
 * and its part in the activities' lifecycle.
 */
public class SdkConfig {
    private static final String TAG = "SdkConfig";
    private static final SdkConfig instance = new SdkConfig();

    /**
     * Only set and read through its accessors here. Nothing in this class checks it.
     */
    private boolean enabled;
    private String unityObjectName;
    private String callbackMethod;

    public static SdkConfig getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUnityObjectName() {
        return unityObjectName;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }

    /**
     * The object name and method are set together, so they always name the same target.
     */
    public void setUnityTarget(String unityObjectName, String callbackMethod) {
        this.unityObjectName = unityObjectName;
        this.callbackMethod = callbackMethod;
    }

    /**
     * Gives back the one shared Analytics instance, the same one that Analytics.getInstance
     * returns.
     */
    public Analytics getReporter() {
        return Analytics.getInstance();
    }

    // The first activity starts the ad adapters and the usage tracking.
    public void onCreated(Activity activity) {
        AppLovinAdapterManager.getInstance().startAdapters(activity);
        AdsInitializer.notifyActivity(activity);
    }

    public void onStarted(Activity activity) {
        // Runs on every start, including a return from the background, so an app-open ad can be
        // ready by the time the app is in the foreground.
        AppLovinAdapterManager.getInstance().ensureAppOpenLoaded();
    }

    public void onResumed(Activity activity) {
        // The resume, pause and stop steps only write to the log.
        Logger.log(TAG, "resumed " + activity.getLocalClassName());
    }

    public void onPaused(Activity activity) {
        Logger.log(TAG, "paused " + activity.getLocalClassName());
    }

    public void onStopped(Activity activity) {
        Logger.log(TAG, "stopped " + activity.getLocalClassName());
    }
}
