/*
 * Exercises RemoteConfigManager with mediation adapters started fresh before each test. It covers
 * the app-open fallback ad and its hold-back, a banner shown in a popup window and cleared by
 * setLoadPriority, and config loading that applies only once alongside analytics and debugger
 * calls. After each request the test idles the main looper through Adapters.idle so queued
 * callbacks run. It then checks what reached the game through Adapters.toGame or the log counts.
 */
package app.config;

import static core.Logs.logged;
import static mediation.Adapters.idle;
import static mediation.Adapters.toGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.banner.AdBanner;
import app.device.DebugFlags;
import mediation.AdListener;
import mediation.Adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
    /**
     * The singleton keeps its state, such as the active flag and the time of the last show, across
     * calls within a test.
     */
    private final RemoteConfigManager ads = RemoteConfigManager.getInstance();

    @Before
    public void startMediation() {
        Adapters.startMediation();
    }

    @Test
    public void appOpenShowsOnFirstForegroundAndIsHeldBackAfterAnAd() throws InterruptedException {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        idle();
        assertTrue(ads.isFallbackReady());
        controller.start().resume();
        idle();
        // toGame counts messages delivered to the game: two after the app-open ad shows on the
        // first foreground.
        assertEquals(2, toGame());

        Activity activity = controller.get();
        assertTrue(ads.isRecentlyChanged());
        // Right after a show the ad counts as recently changed, so this request is held back and
        // the count stays at two.
        ads.showFallback(activity, "resume");
        idle();
        assertEquals(2, toGame());

        // The hold-back is timed by the wall clock, which the looper doesn't move.
        Thread.sleep(2000);
        assertFalse(ads.isRecentlyChanged());
        // An ad click sets the active flag: the next request is skipped once.
        ads.setActive(true);
        // Skipped because of the active flag, which is then consumed, so the following call shows
        // and the count rises by two to four.
        ads.showFallback(activity, "resume");
        idle();
        assertEquals(2, toGame());
        ads.showFallback(activity, "resume");
        idle();
        assertEquals(4, toGame());
    }

    @Test
    public void bannerShowsInAPopupAndSetLoadPriorityResetsIt() throws Exception {
        AdListener proxy = Adapters.proxy("bannerListenerProxy");
        Adapters.put("banner-1", new AdBanner("banner-1", "bid-b", "slot-b", proxy, false));
        Adapters.put("banner-2", new AdBanner("banner-2", null, null, proxy, true));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        idle();
        assertEquals(1, logged("AmazonStandIn", "bid request sizes=[320x50 slot=banner-1]"));

        // Shown with arguments 0, 1 and Integer.MAX_VALUE; the checks below expect the popup at
        // the bottom with a y offset equal to the screen height from DebugFlags.
        ads.showBanner(activity, 0, 1, Integer.MAX_VALUE);
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WindowManager.LayoutParams params =
                (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(DebugFlags.getScreenSize()[1], params.y);
        assertEquals(1, logged("Unity", "Game.OnAd: {\"\":\"banner-1\"}"));
        // Loaded while detached, the banner refreshes once it is shown; a second show leaves it in place.
        assertEquals(1, logged("AppLovinStandIn", "banner auto refresh on unit=banner-1"));
        ads.showBanner(activity, 0, 1, Integer.MAX_VALUE);
        assertTrue(popup.getContentView().isAttachedToWindow());

        ads.setLoadPriority(0);
        idle();
        assertFalse(popup.isShowing());
        assertEquals(2, logged("Unity", "banner-1"));
    }

    @Test
    public void configIsAppliedOnceAndStateCallsReachAnalyticsAndTheNetwork() {
        ads.loadInterstitialConfig("{\"\":[{\"\":\"open\"}]}");
        ads.loadSplashConfig("{\"\":[{\"\":\"later\"}]}");
        // The interstitial config is applied and the splash config loaded after it is not, since
        // config is applied only once.
        assertEquals(1, logged("", "open"));
        assertEquals(0, logged("", "later"));
        assertFalse(ads.isAnyReady());

        ads.logEvent("level_up");
        assertEquals(1, logged("FirebaseStandIn", "label=level_up"));
        ads.requestRefresh();
        assertEquals(1, logged("AppLovinStandIn", "mediation debugger"));
    }
}
