/*
 * Starts one UsageTracker for the application and registers a listener that logs each session and
 * activity lifecycle callback. Tick callbacks are the only ones also forwarded to Analytics.
 * notifyActivity passes activities on to the tracker, so initialize must run first. Before that,
 * notifyActivity does nothing.
 */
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
    /**
     * Null until initialize runs; calling initialize again replaces it with a fresh tracker.
     */
    private static UsageTracker usageTracker;

    public static void initialize(Application application) {
        usageTracker = new UsageTracker();
        // Every callback writes a log line built from looked-up strings plus the values it
        // receives.
        usageTracker.init(application, new UsageListener() {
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
            public void onSessionEnd(String sessionId, long sessionStart, long duration) {
                // Logs the session id, its start time and its duration.
                Logger.log(
                        Strings.get("", ""),
                        Strings.get("", "") + sessionId +
                                Strings.get("", "") + sessionStart +
                                Strings.get("", "") + duration
                );
            }

            @Override
            public void onTick(String sessionId, long sessionStart, long lastTickTime, long elapsed) {
                Logger.log(
                        Strings.get("", ""),
                        Strings.get("", "") + sessionId +
                                Strings.get("", "") + sessionStart +
                                Strings.get("", "") + lastTickTime +
                                Strings.get("", "") + elapsed
                );
                // Only tick data reaches analytics; every other callback here only logs.
                Analytics.getInstance().reportTick(sessionId, sessionStart, lastTickTime, elapsed);
            }

            @Override
            public void onActivityEnd(String sessionId, long sessionStart, String className, long resumeTime, long elapsedTime) {
                Logger.log(
                        Strings.get("", ""),
                        Strings.get("", "") + sessionId +
                                Strings.get("", "") + sessionStart +
                                Strings.get("", "") + className +
                                Strings.get("", "") + resumeTime +
                                Strings.get("", "") + elapsedTime
                );
            }
        });
    }

    /**
     * Silently ignored before initialize, since there is no tracker to start.
     */
    public static void notifyActivity(Activity activity) {
        if (usageTracker != null) {
            usageTracker.startTracking(activity);
        }
    }
}
