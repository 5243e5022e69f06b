/*
 * Checks the retry schedule when billing cannot connect. After the first disconnect a new
 * startConnection comes every 5000 ms and stops after five retries. Once the Play Store is
 * installed, a reconnect finishes setup.
 */
package billing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// Its own JVM: billing has never connected here.
@RunWith(RobolectricTestRunner.class)
public class BillingReconnectTest extends BillingBase {

    @Test
    public void withoutPlayStoreReconnectsEvery5sAtMost5TimesThenConnectsOnceInstalled() throws Exception {
        BillingManager billing = BillingManager.getInstance();
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("BillingClient", "service disconnected"));
        // Idling 4900 ms and then 100 ms brackets each 5 s delay: the count is unchanged just
        // before it and one higher right at it, ending at six.
        for (int retry = 1; retry <= 5; retry++) {
            idleFor(4900);
            assertEquals(retry, count("BillingClient", "startConnection"));
            idleFor(100);
            assertEquals(retry + 1, count("BillingClient", "startConnection"));
        }
        idleFor(60000);
        assertEquals(6, count("BillingClient", "startConnection"));
        playStore();
        billing.reconnectIfNeeded();
        await(() -> count("BillingClient", "setup finished") == 1);
    }
}
