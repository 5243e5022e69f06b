/*
 * Shared fixture for billing tests. It starts a local SdkServer once per class with a one-product
 * catalogue and publishes its URL through the system property network.Client reads. A
 * PurchaseCallback records each JSON it receives into lists, and helpers install the Play Store
 * package, count log lines and pump the main looper. ready() chains these so a test begins with
 * billing connected and products delivered.
 */
package billing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import network.Client;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import purchase.PurchaseCallback;
import server.SdkServer;

/** The server stand-in with one product, what the game's PurchaseCallback is handed, and waiting. */
abstract class BillingBase {
    static SdkServer server;
    /**
     * One list per callback method, filled in delivery order; each test instance gets fresh lists.
     */
    final List<String> updated = new ArrayList<>();
    final List<String> queried = new ArrayList<>();
    final List<String> restored = new ArrayList<>();
    final List<String> loaded = new ArrayList<>();
    final PurchaseCallback callback = new PurchaseCallback() {
        public void onPurchasesUpdated(String json) { updated.add(json); }
        public void onPurchasesQueried(String json) { queried.add(json); }
        public void onPurchasesRestored(String json) { restored.add(json); }
        public void onPurchasesLoaded(String json) { loaded.add(json); }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        Path products = Files.createTempFile("products", ".json");
        Files.write(products, "{\"\": {\"\": [{\"\": {\"\": \"coins_100\"}}]}}".getBytes());
        // Port 0 is passed, and the URL read back from the running server is what the client is
        // pointed at.
        server = SdkServer.start(products, 0);
        System.setProperty(Client.SERVER_URL, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void playStore() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // Log lines of the tag (all tags when null) that hold the text.
    static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : tag == null ? ShadowLog.getLogs() : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Runs the main looper until done (answers of the server come from other threads).
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of about 10 ms each, roughly five seconds, and then fails
        // through the final assert if done is still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    // Billing connected with the Play Store installed, the device registered, the products listed.
    BillingManager ready() throws InterruptedException {
        playStore();
        BillingManager billing = BillingManager.getInstance();
        billing.setPurchaseCallback(callback);
        billing.reconnectIfNeeded();
        // Waits for at least one call each to onPurchasesUpdated and onPurchasesQueried.
        await(() -> !updated.isEmpty() && !queried.isEmpty());
        return billing;
    }
}
