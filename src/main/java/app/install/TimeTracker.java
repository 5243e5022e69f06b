/*
 * Provides a lazily created singleton that returns wall-clock time and stores an offset between
 * device uptime and a supplied remote time.
 */
package app.install;

import android.os.SystemClock;

public class TimeTracker {
    private static volatile TimeTracker instance;
    private long baseOffset;

    private TimeTracker() {
    }

    public static TimeTracker getInstance() {
        if (instance == null) {
            synchronized (TimeTracker.class) {
                if (instance == null) {
                    instance = new TimeTracker();
                }
            }
        }
        return instance;
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public void setBaseOffset(long remoteTime) {
        // For example, an uptime of 5000 ms and a remote time of 2000 gives a stored offset of
        // 3000.
        baseOffset = SystemClock.uptimeMillis() - remoteTime;
    }
}
