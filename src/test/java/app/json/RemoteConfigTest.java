/*
 * Feeds a full server response to RemoteConfig.handleResponse and reads values back through the
 * typed getters. It checks that the config id is saved and that values convert across types. It
 * also checks that a missing key returns the given default and logs that key once.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.device.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    // Response and config keys are hidden (""); the stored config is read by DetailParser's own names.
    private static final String RESPONSE = "{\"\": {\"\": {\"\": \"cfg-7\", \"header\": {},"
            + " \"values\": {\"coins\": 25, \"sale\": true, \"ratio\": 0.5, \"promo\": 1, \"mode\": \"on\", \"closed\": \"FALSE\"}}}}";

    /**
     * Counts log lines holding the text under the tag the getters use when a key is missing.
     */
    private static long logged(String text) {
        return ShadowLog.getLogsForTag("").stream().filter(item -> item.msg.contains(text)).count();
    }

    @Test
    public void handleResponseKeepsTheConfigThatGetConfigParses() {
        RemoteConfig config = RemoteConfig.getInstance();
        config.handleResponse(RESPONSE);
        assertEquals("cfg-7", Prefs.getString("", null));

        assertEquals("25", config.getString("coins"));
        assertTrue(config.getBoolean("sale"));
        assertEquals(0.5f, config.getFloat("ratio", 2f), 0f);

        assertEquals("", config.getString("missing_text"));
        assertTrue(config.getBoolean("missing_flag", true));
        assertEquals(2f, config.getFloat("missing_ratio", 2f), 0f);
        assertEquals(1, logged("missing_text"));
        assertEquals(1, logged("missing_flag"));
        assertEquals(1, logged("missing_ratio"));
    }

    @Test
    public void valuesOfAnotherTypeGiveTheDefaultAndOneCountsAsTrue() {
        RemoteConfig config = RemoteConfig.getInstance();
        config.handleResponse(RESPONSE);
        // A string value gives the default for getFloat; 1 reads as true with no default given,
        // and the string FALSE reads as false even against a true default, while "on" and 25 only
        // show the true default is not overridden.
        assertEquals(2f, config.getFloat("mode", 2f), 0f);
        assertTrue(config.getBoolean("mode", true));
        assertTrue(config.getBoolean("coins", true));
        assertTrue(config.getBoolean("promo"));
        assertFalse(config.getBoolean("closed", true));
    }
}
