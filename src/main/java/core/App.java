/*
 * On creation, records itself as the static instance and then starts the SDK's components in a
 * fixed order: context holder, activity tracking, ads, session, network monitor, install referrer,
 * config refresh and report, billing, and device reporting. The AdState it exposes sends every ad
 * event through a UnityMessenger.
 */
package core;

import app.config.ConfigManager;
import app.config.RemoteConfigManager;
import app.config.SessionState;
import app.device.AppContextHolder;
import app.devicereport.DeviceReporter;
import app.install.ActivityLifecycleTracker;
import app.install.AdsInitializer;
import app.install.InstallReferrerFetcher;
import billing.BillingManager;
import net.ixrino.NetworkMonitor;
import unity.bridge.UnityMessenger;

import android.app.Application;

/** The application: starts what the SDK needs from launch. */
public class App extends Application {
    private static App instance;
    private final AdState state = new AdState(new UnityMessenger());

    public static App get() {
        return instance;
    }

    public AdState getState() {
        return state;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any component starts, so App.get() already returns this application
        // inside their setup; before onCreate it returns null.
        instance = this;
        AppContextHolder.getInstance().setContext(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        AdsInitializer.initialize(this);
        SessionState.start();
        NetworkMonitor.getInstance().register();
        new InstallReferrerFetcher().start(this);
        ConfigManager.getInstance().refresh();
        // refresh() runs first, so the extras reported here are read only after the refresh call.
        RemoteConfigManager.getInstance().reportWithExtras(ConfigManager.getInstance().getExtras());
        BillingManager.getInstance();
        DeviceReporter.getInstance().register();
    }
}
