package mediation;

import static core.Logs.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.config.RemoteConfigManager;
import app.device.DeviceInfo;
import app.device.Prefs;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationStartTest {

    @Test
    public void extrasStartAppLovinAmazonAndTheAdapters() {
        // The game hands its extras; every adapter id is read under the hidden key "".
        RemoteConfigManager.getInstance().reportWithExtras(Collections.singletonMap("", "unit-1"));
        assertEquals(1, logged("AppLovinStandIn", "initialize key="));
        assertEquals(1, logged("AmazonStandIn", "AdRegistration key=unit-1"));

        // No user id from the SDK's server yet: the identifier is tried again every 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, logged("AppLovinStandIn", "user identifier"));
        Prefs.putLong(DeviceInfo.USER_ID, 42);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, logged("AppLovinStandIn", "user identifier 42"));

        // The first activity starts the adapters: the five share one key, so the app-open one is left.
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logged("AppLovinStandIn", "created unit=unit-1"));
        assertEquals(1, logged("AppLovinStandIn", "app-open created"));
        assertTrue(AppLovinAdapterManager.getInstance().isAppOpenReady());
    }

    @Test
    public void userIdentifierIsTriedThirtyTimes() {
        RemoteConfigManager.getInstance().reportWithExtras(Collections.singletonMap("", "unit-2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Prefs.putLong(DeviceInfo.USER_ID, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, logged("AppLovinStandIn", "user identifier 7"));
    }
}
