/*
 * Checks that ConfigManager.refresh reads the mediation config saved in Prefs into its extras map
 * and fills the device and config ids. It then checks that passing those extras to
 * RemoteConfigManager starts mediation, with each start counted from Robolectric's captured log
 * lines.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.device.Prefs;
import identity.DeviceIdProvider;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /**
     * Counts captured lines that begin with "initialize key=", one per mediation start, over
     * everything logged so far in this test.
     */
    private static long initializations() {
        return ShadowLog.getLogsForTag("AppLovinStandIn").stream()
                .filter(item -> item.msg.startsWith("initialize key=")).count();
    }

    @Test
    public void refreshFillsIdsAndExtrasFromTheSavedConfigAndTheExtrasStartMediation() {
        // core.App refreshed with no saved config: no extras, so mediation did not start.
        assertTrue(ConfigManager.getInstance().getExtras().isEmpty());
        assertEquals(0, initializations());

        // The config as applyResult saves it, under the hidden key; the sentinel value "" is skipped.
        Prefs.putString("", "{\"amazon_app_key\": \"k1\", \"banner_unit\": \"\"}");
        ConfigManager.getInstance().refresh();
        assertEquals(Collections.singletonMap("amazon_app_key", "k1"), ConfigManager.getInstance().getExtras());
        assertEquals(DeviceIdProvider.getDeviceId(), ConfigManager.getInstance().getDeviceId());
        assertEquals("", ConfigManager.getInstance().getConfigId());

        // Handing the refreshed extras on triggers the single initialization counted next.
        RemoteConfigManager.getInstance().reportWithExtras(ConfigManager.getInstance().getExtras());
        assertEquals(1, initializations());
    }
}
