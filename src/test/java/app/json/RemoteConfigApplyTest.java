/*
 * Drives RemoteConfig.applyResult with payloads built by DetailParser and checks where each part
 * goes. Values become readable strings, the raw part is saved to Prefs as compact JSON, and media
 * and detail parts become analytics events. Section tokens feed AdjustEventTracker, and the
 * first-open report is sent. A payload without a header is checked to leave all of this unchanged.
 */
package app.json;

import static core.Logs.logged;
import static org.junit.Assert.assertEquals;

import app.analytics.AdjustEventTracker;
import app.analytics.AdjustTracker;
import app.device.Prefs;
import app.model.ParsedData.PayloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigApplyTest {

    /**
     * Wraps the parsed JSON in a PayloadInfo as applyResult expects; only payload is set.
     */
    private static PayloadInfo parsed(String json) {
        PayloadInfo info = new PayloadInfo();
        info.payload = new DetailParser().parseDetail(json);
        return info;
    }

    @Test
    public void applyResultHandsTheConfigOn() {
        // A section's token sits under the hidden key "".
        RemoteConfig.getInstance().applyResult(parsed("{\"header\": {}, \"values\": {\"coins\": 5},"
                + " \"sections\": {\"level_up\": {\"\": \"lvlup1\"}}, \"raw\": {\"amazon_app_key\": \"k1\"},"
                + " \"media\": {\"banner\": \"top\"}, \"detail\": {\"theme\": \"dark\"}}"));

        assertEquals("5", RemoteConfig.getInstance().getString("coins"));
        assertEquals(1, logged("FirebaseStandIn", "flags=010"));
        // The raw object is written back without spaces, so the stored text differs from the input
        // text.
        assertEquals("{\"amazon_app_key\":\"k1\"}", Prefs.getString("", null));
        assertEquals(1, logged("FirebaseStandIn", "event config_media params= banner=top"));
        assertEquals(1, logged("FirebaseStandIn", "event config_detail params= theme=dark"));

        new AdjustTracker().initialize("abcdef123456");
        AdjustEventTracker.trackEvent("level_up");
        assertEquals(1, logged("AdjustStandIn", "event token=lvlup1 revenue=null"));
    }

    @Test
    public void aConfigWithoutPartsSavesAnEmptyExtraAndOneWithoutHeaderIsNotApplied() {
        RemoteConfig.getInstance().applyResult(parsed("{\"header\": {}, \"values\": {\"coins\": 6}}"));
        // With no raw part the saved extra is an empty string rather than absent.
        assertEquals("", Prefs.getString("", null));
        assertEquals("6", RemoteConfig.getInstance().getString("coins"));
        assertEquals(0, logged("FirebaseStandIn", "config_media"));

        RemoteConfig.getInstance().applyResult(parsed("{\"values\": {\"coins\": 7},"
                + " \"sections\": {\"level_up\": {\"\": \"other1\"}}, \"raw\": {\"amazon_app_key\": \"k2\"}}"));
        // The extra is still empty and the new token unused: a payload without a header is dropped
        // as a whole, not in part.
        assertEquals("", Prefs.getString("", null));
        AdjustEventTracker.trackEvent("level_up");
        assertEquals(0, logged("AdjustStandIn", "other1"));
    }
}
