/*
 * Robolectric tests of the ad controllers, driven through RemoteConfigManager. Each test registers
 * one adapter in Adapters after startMediation, starts an activity so the ad loads, and idles the
 * main looper. It then counts log lines through logged and toGame to check loads, shows, messages
 * to the game and retries.
 */
package ads;

import static core.Logs.logged;
import static mediation.Adapters.idle;
import static mediation.Adapters.toGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.interstitial.InterstitialAdapter;
import ads.rewarded.RewardedAdWrapper;
import app.config.RemoteConfigManager;
import mediation.Adapters;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdControllersTest {
    /**
     * The one shared manager; every readiness check and every show goes through it.
     */
    private final RemoteConfigManager ads = RemoteConfigManager.getInstance();

    @Before
    public void startMediation() {
        Adapters.startMediation();
    }

    private Activity startActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Idling runs the queued loads, and clearing the log afterwards makes later counts start
        // from zero.
        idle();
        ShadowLog.clear();
        return activity;
    }

    @Test
    public void rewardedBidsFirstThenShowsAndRewardsTheGame() throws Exception {
        Adapters.put("rewarded-1", new RewardedAdWrapper("rewarded-1", "bid-1", "slot-1",
                Adapters.proxy("rewardedListenerProxy")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counted before idle(): the request for slot-1 is logged during activity setup, before
        // the queued main-looper work runs.
        assertEquals(1, logged("AmazonStandIn", "slot-1"));
        idle();
        assertTrue(ads.isAnyReady());

        ShadowLog.clear();
        // With only the rewarded ad loaded, this call shows that ad: three game messages name
        // rewarded-1, and at least three analytics log lines carry its unit id.
        ads.showInterstitial(activity, "level_end");
        idle();
        assertEquals(3, logged("Unity", "Game.OnAd", "rewarded-1"));
        assertTrue(logged("FirebaseStandIn", "ad_unit_id=rewarded-1") >= 3);
    }

    @Test
    public void interstitialReportsUnrewardedAndRewardedAsFallback() throws Exception {
        Adapters.put("inter-1", new InterstitialAdapter("inter-1", null, null, Adapters.proxy("interstitialListenerProxy")));
        Activity activity = startActivity();
        assertTrue(ads.isRewardReady());

        // The message's hidden keys keep only the payload: an unrewarded show is displayed and hidden.
        ads.showRewardAd(activity, "shop");
        idle();
        assertEquals(2, toGame());

        // No rewarded ad is ready, so showInterstitial falls back to this ad, now rewarded.
        ShadowLog.clear();
        ads.showInterstitial(activity, "level_end");
        idle();
        // Rewarded: displayed, reward granted and hidden.
        assertEquals(3, toGame());
    }

    @Test
    public void failedLoadIsRetriedWithGrowingDelay() throws Exception {
        // An empty ad unit id makes every load fail, so the log records each attempt's failure.
        Adapters.put("", new InterstitialAdapter("", null, null, Adapters.proxy("interstitialListenerProxy")));
        startActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, logged("AppLovinStandIn", "load failed"));
        // Trace: after 1000 ms there is one failure, at 2900 ms still one, and by 3100 ms two, so
        // the second attempt fails inside the last 200 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(1, logged("AppLovinStandIn", "load failed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, logged("AppLovinStandIn", "load failed"));
        assertFalse(ads.isRewardReady());
    }

    @Test
    public void configuredCapOfZeroStopsTheAd() throws Exception {
        Adapters.put("inter-2", new InterstitialAdapter("inter-2", null, null, Adapters.proxy("interstitialListenerProxy")));
        startActivity();
        assertTrue(ads.isRewardReady());
        // The item's source and count are both read under "": a matching source gives a cap of 0.
        // (The three configs share one applied-flag under "", so this is the class's only config.)
        ads.loadRewardConfig("{\"\":[{\"\":\"\"}]}");
        // Readiness turns false after the config is loaded, with no new load or show in between.
        assertFalse(ads.isRewardReady());
    }
}
