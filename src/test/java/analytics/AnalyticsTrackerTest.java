/*
 * Tests AnalyticsTracker by counting lines under the FirebaseStandIn log tag. Revenue events are
 * found by the device id in their text, and counts are taken against a baseline because earlier
 * lines may already match. The tests also check daily revenue kept in Prefs and the extra events
 * of a large purchase.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import app.device.Prefs;
import identity.DeviceIdProvider;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    private static long logged(String... parts) {
        // Counts entries whose message contains every given part, in any order.
        return ShadowLog.getLogsForTag("FirebaseStandIn").stream()
                .filter(item -> Arrays.stream(parts).allMatch(item.msg::contains)).count();
    }

    // The revenue event's name is the device id before hidden text.
    private static long revenueReports() {
        return logged(DeviceIdProvider.getDeviceId());
    }

    @Test
    public void purchaseAnalyticsReachFirebase() {
        AnalyticsTracker tracker = new AnalyticsTracker();
        // The baseline is taken first, so the JSON purchase and logPurchase must each add exactly
        // one revenue event.
        long revenue = revenueReports();
        tracker.trackPurchaseJson("{\"\": 2.5}");
        tracker.logPurchase(true, 4.99);
        assertEquals(revenue + 2, revenueReports());

        tracker.logEventWithParams("level_end", "{\"level\": 3, \"result\": \"won\"}");
        assertEquals(1, logged("event level_end params=", "level=3", "result=won"));
        tracker.logRawEvent("raw_event");
        assertEquals(1, logged("event raw_event params=null"));
    }

    @Test
    public void dailyRevenueIsKeptBelowACentAndReportedFromACent() {
        AnalyticsTracker tracker = new AnalyticsTracker();
        long revenue = revenueReports();
        // Trace: 0.004 is below a cent, so it is stored and nothing is reported. Adding 0.02
        // brings the total past a cent, one report follows and the stored total returns to 0.
        tracker.trackPurchaseJson("{\"\": 0.004}");
        assertEquals(0.004f, Prefs.getFloat("", -1f), 1e-6f);
        assertEquals(revenue, revenueReports());

        tracker.trackPurchaseJson("{\"\": 0.02}");
        assertEquals(revenue + 1, revenueReports());
        assertEquals(0f, Prefs.getFloat("", -1f), 0f);
    }

    @Test
    public void aPurchaseOfNineOrMoreReportsTheValueThreshold() {
        AnalyticsTracker tracker = new AnalyticsTracker();
        int before = ShadowLog.getLogsForTag("FirebaseStandIn").size();
        tracker.logPurchase(true, 5.0);
        int small = ShadowLog.getLogsForTag("FirebaseStandIn").size() - before;
        tracker.logPurchase(true, 9.0);
        int large = ShadowLog.getLogsForTag("FirebaseStandIn").size() - before - small;
        // A purchase of 9.0 adds exactly two more log lines than one of 5.0.
        assertEquals(small + 2, large);
    }
}
