/*
 * Forwards an event and its payload to Unity as one JSON string, but only while SdkConfig reports
 * the SDK as enabled. The receiving object and method both come from SdkConfig, and the object
 * name falls back to a fixed default.
 */
package unity.bridge;

import Keys.Strings;

import messaging.MessageSender;

import app.sdk.SdkConfig;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import app.device.Logger;

import org.json.JSONObject;

public class UnityMessenger implements MessageSender {

    private final String fallbackTarget = Strings.get("", "");

    @Override
    public boolean sendMessage(String event, String payload) {
        // When disabled, nothing reaches Unity, and the caller gets false after the log line.
        if (!SdkConfig.getInstance().isEnabled()) {
            Logger.log(Strings.get("", ""), Strings.get("", ""));
            return false;
        }

        try {
            JSONObject data = new JSONObject();
            data.put(Strings.get("", ""), event);
            data.put(Strings.get("", ""), payload);

            UnityPlayer.UnitySendMessage(
                    resolveTargetName(),
                    SdkConfig.getInstance().getCallbackMethod(),
                    data.toString()
            );
            return true;
        } catch (Exception e) {
            // Any failure while building the JSON or calling UnitySendMessage is reported only as
            // false.
            return false;
        }
    }

    // Uses the configured Unity object name, or the built-in fallback when none is set.
    private String resolveTargetName() {
        if (!TextUtils.isEmpty(SdkConfig.getInstance().getUnityObjectName())) {
            return SdkConfig.getInstance().getUnityObjectName();
        }
        return fallbackTarget;
    }
}
