/*
 * Runs the SDK end to end as one scripted game session that prints rather than asserts. It starts
 * a local server on the repository's product file and installs the Play Store. It then makes the
 * game's setup calls, brings an activity to the foreground, asks for a purchase and requests each
 * kind of ad. Every phase ends in step, which waits for server threads, advances the main looper
 * one second and prints a marker, so the output reads as a timeline.
 */
package core;

import static org.robolectric.Shadows.shadowOf;

import app.analytics.AdjustEventTracker;
import app.analytics.AdjustTracker;
import app.config.RemoteConfigManager;
import app.json.RemoteConfig;
import app.sdk.SdkConfig;
import billing.BillingManager;
import purchase.PurchaseCallback;
import server.SdkServer;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * README's example: core.App starts under Robolectric as the Android host starts it, and this
 * makes the game's calls. Run: mvn -q test -Dtest=RunApp -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @BeforeClass
    public static void startServer() throws Exception {
        // The product path is relative, so it resolves against the working directory and the run
        // must start from the project root.
        System.setProperty("sdk.server.url", SdkServer.start(Paths.get("stubs/server/products.json"), 0).url());
    }

    private static void step(String what) throws InterruptedException {
        Thread.sleep(300); // answers of the SDK's server arrive on their own threads
        // A full second of looper time lets delayed tasks posted in answer to the server run
        // before the marker prints.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("=== " + what);
    }

    @Test
    public void game() throws Exception {
        // The device has the Play Store: billing and the install referrer connect on their next try.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        step("core.App started");
        // Five more seconds of looper time let pending connection retries come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SdkConfig.getInstance().setUnityTarget("SdkBridge", "OnSdkMessage");
        SdkConfig.getInstance().setEnabled(true);
        new AdjustTracker().initialize("abc123def456");
        AdjustEventTracker.trackEvent("level_up");
        BillingManager.getInstance().setPurchaseCallback(new PurchaseCallback() {
            public void onPurchasesUpdated(String json) { System.out.println("game: products " + json); }
            public void onPurchasesQueried(String json) { System.out.println("game: subscriptions " + json); }
            public void onPurchasesRestored(String json) { System.out.println("game: restored " + json); }
            public void onPurchasesLoaded(String json) { System.out.println("game: owned subscriptions " + json); }
        });
        // Here the config id is a nested object with an id field, while the other response tests
        // give it as a plain string.
        RemoteConfig.getInstance().handleResponse("{\"\": {\"\": {\"\": {\"id\": \"cfg-1\"},"
                + " \"header\": {}, \"values\": {\"coins\": 100}}}}");
        System.out.println("game: config coins=" + RemoteConfig.getInstance().getString("coins"));
        RemoteConfigManager ads = RemoteConfigManager.getInstance();
        // Reporting ad extras is the call that starts mediation, before any activity exists.
        ads.reportWithExtras(Collections.singletonMap("", "app-open-unit"));
        step("game configured: Unity target, Adjust, purchases callback, remote config, ad extras");

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        step("first activity created: adapters and usage tracking started");
        controller.start().resume();
        step("app in the foreground");

        // Whatever these calls deliver is printed by the purchase callback set above.
        BillingManager.getInstance().sendSkus("inapp", Collections.singleton("coins_100"));
        BillingManager.getInstance().launchPurchaseFlow(activity, "coins_100", null, null, null, null);
        step("purchase asked for");
        System.out.println("game: app-open ready=" + ads.isFallbackReady() + " any ready=" + ads.isAnyReady());
        ads.showFallback(activity, "resume");
        ads.showInterstitial(activity, "level_end");
        ads.showRewardAd(activity, "shop");
        ads.showBanner(activity, 0, 1, 0);
        step("ads asked for");
    }
}
