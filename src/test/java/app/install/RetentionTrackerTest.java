package app.install;

import static core.Logs.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.analytics.AdjustEventTracker;
import app.analytics.AdjustTracker;
import app.device.Prefs;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetentionTrackerTest {
    private static final long HOUR = 3600000L;

    // First open goes to Firebase with the switches "010", retention with "110".
    private static long retentionReports() {
        return logged("FirebaseStandIn", "flags=110");
    }

    // The game starts Adjust; the tracker's event names are hidden (""), so that name gets a token.
    @Before
    public void startAdjust() {
        new AdjustTracker().initialize("abcdef123456");
        AdjustEventTracker.setEventTokens(Collections.singletonMap("", "retain"));
    }

    @Test
    public void firstOpenOnceAndRetentionOnceBetween24And48Hours() {
        RetentionTracker tracker = new RetentionTracker();
        tracker.trackFirstOpen();
        tracker.trackFirstOpen();
        assertEquals(1, logged("FirebaseStandIn", "flags=010"));
        // A later tracker, as each applied config makes one, knows the first open was reported.
        new RetentionTracker().trackFirstOpen();
        assertEquals(1, logged("FirebaseStandIn", "flags=010"));
        assertEquals(1, logged("AdjustStandIn", "event token=retain "));

        // The first launch, stored as the code stores it, was 30 hours ago.
        Prefs.putLong("", System.currentTimeMillis() - 30 * HOUR);
        tracker.trackRetention();
        tracker.trackRetention();
        assertEquals(1, retentionReports());
        assertEquals(2, logged("AdjustStandIn", "event token=retain "));
    }

    @Test
    public void retentionReportsOnlyAfter24UpTo48HoursAndAFirstCheckRecordsTheLaunch() {
        RetentionTracker tracker = new RetentionTracker();
        long start = System.currentTimeMillis();
        tracker.checkRetention();
        assertTrue(Prefs.getLong("", 0) >= start);

        Prefs.putLong("", System.currentTimeMillis() - 24 * HOUR);
        tracker.checkRetention();
        Prefs.putLong("", System.currentTimeMillis() - 49 * HOUR);
        tracker.checkRetention();
        assertEquals(0, retentionReports());

        Prefs.putLong("", System.currentTimeMillis() - 48 * HOUR);
        tracker.checkRetention();
        assertEquals(1, retentionReports());
    }
}
