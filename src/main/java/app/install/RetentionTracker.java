/*
 * Records first-open and next-day retention analytics, both keyed off a first-launch timestamp
 * stored in preferences. trackFirstOpen fires its events only while the persisted run counter is
 * zero, then bumps it, so it fires once across launches. checkRetention runs two next-day checks,
 * each guarded by its own boolean preference so it fires at most once, and only in the window
 * after 24 hours up to 48 hours since first launch.
 */
package app.install;

import android.util.Log;

import analytics.Analytics;
import analytics.AnalyticsTracker;

import app.analytics.AdjustEventTracker;
import app.device.Prefs;

public class RetentionTracker {
    private static final String logTag = Keys.Strings.get("", "");
    private static final String runCountKey = "retention_first_open_runs";
    /**
     * Read once when the tracker is built, so trackFirstOpen on the same instance sees its own
     * increment without re-reading preferences.
     */
    private int runCount = Prefs.getInt(runCountKey, 0);

    private void trackDelayedDay() {
        // The first call may record the first launch and return 0, which fails the first test and
        // skips the second call.
        if (hoursSinceFirstLaunch() > 24 && hoursSinceFirstLaunch() <= 48) {
            String preference = Keys.Strings.get("", "");
            if (!Prefs.getBoolean(preference, false)) {
                new AnalyticsTracker().logRawEvent(Keys.Strings.get("", ""));
                Prefs.putBoolean(preference, true);
            }
        }
    }

    /**
     * Counts whole hour buckets since the epoch, not elapsed hours: a first launch at hour 100
     * plus thirty minutes and a current time at hour 125 plus ten minutes gives 125 - 100 = 25,
     * which falls inside the retention window.
     */
    private int hoursSinceFirstLaunch() {
        String firstLaunchKey = Keys.Strings.get("", "");
        long firstLaunchTs = Prefs.getLong(firstLaunchKey, 0);
        long currentTime = System.currentTimeMillis();
        int currentHour = (int) (currentTime / 3600000);
        int firstLaunchHour = (int) (firstLaunchTs / 3600000);
        // A zero timestamp means no first launch is recorded yet, so the current time is stored as
        // the first launch.
        if (firstLaunchTs == 0) {
            Log.v(logTag, Keys.Strings.get("", ""));
            Prefs.putLong(firstLaunchKey, currentTime);
            return 0;
        } else {
            return currentHour - firstLaunchHour;
        }
    }

    public void trackFirstOpen() {
        if (runCount != 0) {
            return;
        }

        AdjustEventTracker.trackEvent(Keys.Strings.get("", ""));
        Analytics.getInstance().logEvent(Keys.Strings.get("", ""), false, true, false);
        runCount += 1;
        Prefs.putInt(runCountKey, runCount);
    }

    public void checkRetention() {
        trackRetention();
        trackDelayedDay();
    }

    public void trackRetention() {
        if (hoursSinceFirstLaunch() > 24 && hoursSinceFirstLaunch() <= 48) {
            String retentionKey = Keys.Strings.get("", "");
            if (!Prefs.getBoolean(retentionKey, false)) {
                AdjustEventTracker.trackEvent(Keys.Strings.get("", ""));
                // The flag is written before the Analytics call, so the Adjust event is not
                // repeated on a later check.
                Prefs.putBoolean(retentionKey, true);
                Analytics.getInstance().logEvent(Keys.Strings.get("", ""), true, true,
                        false);
            }
        }
    }
}
