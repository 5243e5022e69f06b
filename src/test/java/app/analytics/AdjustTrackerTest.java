package app.analytics;

import static core.Logs.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.device.Prefs;
import identity.DeviceIdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdjustTrackerTest {

    @Test
    public void initializeStartsAdjustAndReportsAttributionAndSdkVersion() throws Exception {
        // Parameter names, sharing options and the environment are hidden ("").
        new AdjustTracker().initialize("abcdef123456");
        assertEquals(1, logged("AdjustStandIn", "callback parameter =" + DeviceIdProvider.getDeviceId()));
        assertEquals(1, logged("AdjustStandIn", "third-party sharing enabled=null options=[:=, :=]"));
        assertEquals(1, logged("AdjustStandIn", "initSdk token=abcdef123456 environment= background=true"));

        Thread.sleep(2); // the attribution comes later than the start: its time in ms is above 0
        ShadowLooper.idleMainLooper();
        assertEquals(1, logged("AdjustStandIn", "attribution network=Organic"));
        // The fields share the hidden name, so the last one, the cost amount 0, is what is reported.
        assertEquals(1, logged("FirebaseStandIn", "event  params= ={\"\":0}"));
        // The time it took to come, in ms.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseStandIn").stream()
                .filter(item -> item.msg.matches("event  params= =[1-9][0-9]*")).count());
        assertEquals(2, logged("FirebaseStandIn", "event  params= =android5.0.0-standin"));
        // The last value stored under the hidden key is the adid read after the attribution.
        assertTrue(Prefs.getString("", "").matches("[0-9a-f]{32}"));
    }

    @Test
    public void anEmptyTokenDoesNothingAndSessionAndEventFailuresAreReported() {
        new AdjustTracker().initialize("");
        assertEquals(0, logged("AdjustStandIn", "initSdk"));

        new AdjustTracker().initialize("abcdef123456");
        new AdjustTracker().initialize("short");
        AdjustEventTracker.trackRevenueEvent("BAD", 1.0, "USD", "order-3");
        ShadowLooper.idleMainLooper();
        assertEquals(1, logged("FirebaseStandIn", "will_retry=false", "app token must be 12 letters or digits"));
        assertEquals(1, logged("FirebaseStandIn", "event_token=BAD", "event token must be 6 letters or digits"));
    }

    @Test
    public void storedConsentGoesIntoThirdPartySharing() {
        Prefs.putInt("", 1);
        new AdjustTracker().initialize("abcdef123456");
        assertEquals(1, logged("AdjustStandIn", "third-party sharing enabled=null options=[:=1, :=, :=]"));
    }
}
