/*
 * Checks that UnityMessenger.sendMessage obeys SdkConfig's enabled flag. While disabled it returns
 * false and logs nothing under the Unity tag. Once enabled it returns true and logs one line that
 * names the target object and method and holds the payload as an escaped JSON string.
 */
package unity.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.sdk.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityMessengerTest {

    @Test
    public void messageReachesUnityOnlyWhenEnabled() {
        // SdkConfig is a shared singleton, so the target is set once before both sends and only
        // the flag changes between them.
        SdkConfig.getInstance().setUnityTarget("SdkBridge", "OnSdkMessage");
        SdkConfig.getInstance().setEnabled(false);
        assertFalse(new UnityMessenger().sendMessage("onRewardGranted", "{\"adUnitId\":\"r1\"}"));
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

        SdkConfig.getInstance().setEnabled(true);
        assertTrue(new UnityMessenger().sendMessage("onRewardGranted", "{\"adUnitId\":\"r1\"}"));
        String sent = ShadowLog.getLogsForTag("Unity").get(0).msg;
        assertTrue(sent, sent.contains("SdkBridge.OnSdkMessage"));
        // Both JSON keys are hidden (""), so the payload is what the message keeps.
        assertTrue(sent, sent.contains("{\"\":\"{\\\"adUnitId\\\":\\\"r1\\\"}\"}"));
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
    }
}
