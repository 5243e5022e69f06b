/*
 * Runs BillingManager against the local server from BillingBase. It checks that connecting picks
 * the product details API, that server products reach the game, and that a purchase orders, logs
 * and launches the flow. It also checks that a paid purchase is verified once, sync queries both
 * purchase kinds, reports carry the paid time, a missing user id blocks purchases and an expired
 * subscription triggers a new query. Reflection sets private state the public API cannot reach,
 * and BillingClient's static paid flag decides whether a launch pays.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import app.device.DeviceInfo;
import app.device.Prefs;
import app.devicereport.DeviceReporter;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends BillingBase {
    /**
     * VERIFY is only the start of the verification body and is matched with contains.
     */
    private static final String ORDER = "{\"\":\"coins_100\"}";
    private static final String VERIFY = "{\"detail\":{\"price\":0.99,\"currency\":\"USD\",\"orderId\":\"coins_100\"";

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The cast is unchecked, so a wrong T fails only where the returned value is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void connectPicksProductDetailsApiAndConnectsAgainAfterDisconnect() throws Exception {
        playStore();
        BillingManager billing = BillingManager.getInstance();
        // Disconnecting first makes the following connection a fresh one whose setup is counted
        // exactly once.
        billing.disconnect();
        assertFalse(billing.isReady());
        billing.reconnectIfNeeded();
        await(() -> count("BillingClient", "setup finished") == 1);
        await(() -> count("BillingClient", "queryProductDetailsAsync") > 0);
        assertEquals(0, count("BillingClient", "querySkuDetailsAsync"));
    }

    @Test
    public void productsFromServerReachTheGameAndSendSkusQueriesAgain() throws Exception {
        BillingManager billing = ready();
        long uid = DeviceInfo.getUserId();
        assertNotEquals(-1, uid);
        long[] late = {0};
        // A listener added after registration still receives the id once the looper runs, and it
        // matches DeviceInfo's user id.
        DeviceReporter.getInstance().addListener((id, token) -> late[0] = id);
        ShadowLooper.idleMainLooper();
        assertEquals(uid, late[0]);
        // hidden keys collide: an in-app item keeps its currency, a subscription its offers
        assertEquals("[{\"\":\"USD\"}]", updated.get(0));
        assertTrue(queried.get(0).contains("\\\"sku\\\":\\\"coins_100-offer\\\""));
        assertTrue(billing.isReady());
        updated.clear();
        queried.clear();
        billing.sendSkus("inapp", Collections.singleton("gems_5"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, updated.size());
        assertTrue(queried.isEmpty());
    }

    @Test
    public void purchaseOrdersLogsAndLaunchesTheFlowWhichGrantsNothing() throws Exception {
        BillingManager billing = ready();
        billing.launchPurchaseFlow(activity(), "coins_100", null, null, null, null);
        // Without the paid flag, Play answers 1 (cancelled), so nothing is verified, while the
        // order, start and confirmed logs still appear.
        await(() -> count("PurchaseProcessor", "no purchases: Play answered 1") == 1);
        assertEquals(1, count("Client", "POST " + server.url() + "/sdk " + ORDER));
        assertEquals(1, count("Purchase", AdListener.PURCHASE_START));
        assertEquals(1, count("Purchase", AdListener.PURCHASE_CONFIRMED));
        assertEquals(1, count("BillingClient", "launchBillingFlow coins_100: cancelled"));
        assertEquals(0, count("Client", VERIFY));
    }

    @Test
    public void paidPurchaseIsVerifiedUnpaidAnswerReportsNothingRunningSubscriptionNotSentAgain() throws Exception {
        BillingManager billing = ready();
        Field paid = BillingClient.class.getDeclaredField("paid");
        paid.setAccessible(true);
        // Static field, hence the null owner; finally resets it so later tests see unpaid
        // launches.
        paid.setBoolean(null, true);
        try {
            billing.launchPurchaseFlow(activity(), "coins_100", null, null, null, null);
            await(() -> count("Client", "200 {\"\": {}} <- POST") == 1);
            assertEquals(1, count("Client", VERIFY));
            // The server answers with an empty object, so neither a verified event nor revenue is
            // logged.
            assertEquals(0, count(null, AdListener.VERIFIED));
            assertEquals(0, count(null, "_revenue"));
            // a sync found the subscription running for another hour
            Map<String, Long> expiry = field(BillingManager.class, billing, "expiryTimes");
            // An expiry an hour ahead marks coins_100 as a running subscription; the second launch
            // still pays in the flow, but nothing new is sent for verification, so the count stays
            // at one.
            expiry.put("coins_100", System.currentTimeMillis() + 3600000);
            billing.launchPurchaseFlow(activity(), "coins_100", null, null, null, null);
            await(() -> count("BillingClient", "launchBillingFlow coins_100: paid") == 2);
            ShadowLooper.idleMainLooper();
            assertEquals(1, count("Client", VERIFY));
            expiry.clear();
        } finally {
            paid.setBoolean(null, false);
        }
    }

    @Test
    public void syncAsksServerForBothKindsAndUnpaidRestoresNothing() throws Exception {
        ready();
        // Three GETs to /sdk are awaited after ready, alongside two purchase queries.
        await(() -> count("Client", "<- GET " + server.url() + "/sdk") == 3);
        assertEquals(2, count("BillingClient", "queryPurchasesAsync"));
        assertTrue(restored.isEmpty());
        assertTrue(loaded.isEmpty());
    }

    @Test
    public void reportSendsThePaidTime() throws Exception {
        // The paid time is given as a string and must appear as a bare number in the POST body.
        ready().reportPurchase("1700000000123");
        await(() -> count("Client", "200 {\"\": {}} <- POST") == 1);
        assertEquals(1, count("Client", "POST " + server.url() + "/sdk {\"\":1700000000123}"));
    }

    @Test
    public void purchaseWithoutUserIdWarnsAndSendsNothing() throws Exception {
        BillingManager billing = ready();
        // With the stored user id at -1, the purchase stops at a warning starting with -1token-,
        // before any start log or order.
        Prefs.putLong(DeviceInfo.USER_ID, -1);
        billing.launchPurchaseFlow(activity(), "coins_100", null, null, null, null);
        ShadowLooper.idleMainLooper();
        boolean warned = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            warned |= item.type == Log.WARN && item.msg.startsWith("-1token-");
        }
        assertTrue(warned);
        assertEquals(0, count("Purchase", AdListener.PURCHASE_START));
        assertEquals(0, count("Client", ORDER));
    }

    @Test
    public void expiredSubscriptionQueriesPurchasesAgainAtThe15sCheck() throws Exception {
        BillingManager billing = ready();
        Set<Long> pending = field(BillingManager.class, billing, "pendingExpiries");
        // A pending expiry already in the past; invoking the private scheduleExpiryCheck arms a
        // check that fires at 15000 ms, so nothing changes at 14900, two queries come at 15000 and
        // the set empties.
        pending.add(System.currentTimeMillis() - 1);
        Method schedule = BillingManager.class.getDeclaredMethod("scheduleExpiryCheck");
        schedule.setAccessible(true);
        schedule.invoke(billing);
        int queries = count("BillingClient", "queryPurchasesAsync");
        idleFor(14900);
        assertEquals(queries, count("BillingClient", "queryPurchasesAsync"));
        idleFor(100);
        assertEquals(queries + 2, count("BillingClient", "queryPurchasesAsync"));
        assertTrue(pending.isEmpty());
    }
}
