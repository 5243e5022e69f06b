package app.install;

import analytics.Analytics;
import app.device.Logger;
import usage.UsageListener;
import usage.UsageTracker;
import Keys.Strings;

import android.app.Activity;
import android.app.Application;

public class AdsInitializer {

    private static final String logTag = Strings.get("", "");
    private static UsageTracker sdk;

    public static void initialize(Application application) {
        sdk = new UsageTracker();
        sdk.init(application, new UsageListener() {
            @Override
            public void onSessionReset() {
                Logger.log(
                        Strings.get("", ""),
                        Strings.get("", "")
                );
            }

            @Override
            public void onBackground() {
                Logger.log(
                        Strings.get("", ""),
                        Strings.get("", "")
                );
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.log(
                        Strings.get("", ""),
                        Strings.get("", "")
                );
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.log(
                        Strings.get("", ""),
                        Strings.get("", "")
                );
            }

            @Override
            public void onSessionEnd(String sessionId, long sessionDurationMs, long elapsedRealtime) {
                Logger.log(
                        Strings.get("", ""),
                        Strings.get("", "") + sessionId +
                                Strings.get("", "") + sessionDurationMs +
                                Strings.get("", "") + elapsedRealtime
                );
            }

            @Override
            public void onTick(String sessionId, long sessionDurationMs, long elapsedRealtime, long progressMs) {
                Logger.log(
                        Strings.get("", ""),
                        Strings.get("", "") + sessionId +
                                Strings.get("", "") + sessionDurationMs +
                                Strings.get("", "") + elapsedRealtime +
                                Strings.get("", "") + progressMs
                );
                Analytics.getInstance().reportTick(sessionId, sessionDurationMs, elapsedRealtime, progressMs);
            }

            @Override
            public void onActivityEnd(String activityId, long sessionDurationMs, String sessionId, long activityDurationMs, long elapsedRealtime) {
                Logger.log(
                        Strings.get("", ""),
                        Strings.get("", "") + activityId +
                                Strings.get("", "") + sessionDurationMs +
                                Strings.get("", "") + sessionId +
                                Strings.get("", "") + activityDurationMs +
                                Strings.get("", "") + elapsedRealtime
                );
            }
        });
    }

    public static void notifyActivity(Activity activity) {
        UsageTracker tracker = sdk;
        if (tracker != null) {
            tracker.startTracking(activity);
        }
    }
}
