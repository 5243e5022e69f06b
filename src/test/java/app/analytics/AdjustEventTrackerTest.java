/*
 * Tests AdjustEventTracker against the AdjustStandIn log. Names map to tokens set through
 * setEventTokens, and each tracked event logs its token with revenue, currency and order id, null
 * when not given. Tokens come back from Prefs, and an unmapped name returns false and is logged
 * only under another tag. AdjustTracker is initialized before each test.
 */
package app.analytics;

import static core.Logs.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import analytics.AnalyticsTracker;
import app.device.Prefs;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdjustEventTrackerTest {

    // The game starts Adjust first; the stand-in drops events until then.
    @Before
    public void startAdjust() {
        // Twelve letters or digits, the form AdjustTrackerTest shows a valid app token must have.
        new AdjustTracker().initialize("abcdef123456");
    }

    @Test
    public void eventsReachAdjustWithTokenRevenueCurrencyAndOrderId() {
        AdjustEventTracker.setEventTokens(Collections.singletonMap("level_up", "lvlup1"));
        AdjustEventTracker.trackEvent("level_up");
        AdjustEventTracker.trackEventWithRevenue("level_up", 1.5, "USD");
        assertTrue(AdjustEventTracker.trackMappedEvent("level_up", 2.25, "EUR", "order-1"));
        // trackRevenueEvent takes the token itself, not a name to map, so "direct" needs no entry.
        assertTrue(AdjustEventTracker.trackRevenueEvent("direct", 0.99, "USD", "order-2"));

        assertEquals(1, logged("AdjustStandIn", "event token=lvlup1 revenue=null currency=null orderId=null"));
        assertEquals(1, logged("AdjustStandIn", "event token=lvlup1 revenue=1.5 currency=USD orderId=null"));
        assertEquals(1, logged("AdjustStandIn", "event token=lvlup1 revenue=2.25 currency=EUR orderId=order-1"));
        assertEquals(1, logged("AdjustStandIn", "event token=direct revenue=0.99 currency=USD orderId=order-2"));
    }

    @Test
    public void storedTokensAreReadBackAndAnUnmappedEventLogsAndReturnsFalse() {
        AdjustEventTracker.setEventTokens(Collections.singletonMap("level_up", "saved1"));
        // setEventTokens also stores the map in Prefs. The saved text is written back after the
        // empty map replaces it, so the lookup below can only succeed from the stored text.
        String stored = Prefs.getString("", null);
        // A new run holds no tokens until it reads the stored ones.
        AdjustEventTracker.setEventTokens(new HashMap<>());
        Prefs.putString("", stored);
        AdjustEventTracker.trackEvent("level_up");
        assertEquals(1, logged("AdjustStandIn", "event token=saved1 "));

        assertFalse(AdjustEventTracker.trackMappedEvent("unknown_event", 1.0, "USD", null));
        // The unmapped name is logged under another tag and never reaches the AdjustStandIn log.
        assertEquals(1, logged("", "unknown_event"));
        assertEquals(0, logged("AdjustStandIn", "unknown_event"));
    }

    @Test
    public void analyticsTrackerRevenueReachesAdjust() {
        // AnalyticsTracker's event names, JSON keys and currency are hidden (""), so no revenue is set.
        AdjustEventTracker.setEventTokens(Collections.singletonMap("", "revenu"));
        new AnalyticsTracker().trackPurchaseJson("{\"\": 2.5}");
        assertEquals(1, logged("AdjustStandIn", "event token=revenu revenue=null"));
    }
}
