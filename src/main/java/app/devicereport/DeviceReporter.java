/*
 * Registers this device with the SDK's server once and shares the result. register skips the
 * request when a user id and token are already stored. Otherwise it posts the Android id and
 * package name, stores the user id and token from a valid answer in Prefs, and then tells every
 * listener. A listener added after the values exist is told at once through the main-thread
 * handler, so a listener hears about the values either way.
 */
package app.devicereport;

import app.device.AppContextHolder;
import app.device.DebugFlags;
import app.device.DeviceInfo;
import app.device.Logger;
import app.device.Prefs;
import network.Callback;
import network.Client;
import network.Method;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp32.Headers;
import okhttp32.Request;

import org.json.JSONObject;

/**
 * Registers this device with the SDK's server, keeps the user id and token it gives where
 * DeviceInfo reads them, then tells its listeners (also one added after it has them).
 */
public class DeviceReporter {
    private static final String TAG = "DeviceReporter";
    private static final DeviceReporter instance = new DeviceReporter();

    private final List<ConfigListener> listeners = new ArrayList<>();

    public static DeviceReporter getInstance() {
        return instance;
    }

    /**
     * The listener stays registered even when it is told at once, so a later successful register
     * tells it again.
     */
    public void addListener(final ConfigListener listener) {
        listeners.add(listener);
        final long uid = DeviceInfo.getUserId();
        final String token = DeviceInfo.getToken();
        // Needs both values: a stored id of -1 or an empty token means the device is not
        // registered yet.
        if (uid != -1 && !TextUtils.isEmpty(token)) {
            DebugFlags.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConfigLoaded(uid, token);
                }
            });
        }
    }

    // Asks the server for a user id and token unless the device has them already.
    public void register() {
        if (DeviceInfo.getUserId() != -1 && !TextUtils.isEmpty(DeviceInfo.getToken())) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("device_id", DeviceInfo.getAndroidId());
            body.put("package", AppContextHolder.getInstance().getContext().getPackageName());
        } catch (Exception ignored) {
        }
        Client.getInstance().send(Method.DEVICE, body.toString(), new Headers.Builder().build(), new Callback() {
            @Override
            public void onSuccess(String response) {
                JSONObject json;
                // An answer that is not JSON is read as an empty object, so it ends in the warning
                // below rather than an exception.
                try {
                    json = new JSONObject(response);
                } catch (Exception e) {
                    json = new JSONObject();
                }
                // A missing user_id reads as -1 and a missing token as an empty string, and either
                // one rejects the answer.
                long uid = json.optLong("user_id", -1);
                String token = json.optString("token");
                if (uid == -1 || TextUtils.isEmpty(token)) {
                    Logger.warn(TAG, "no user id or token in " + response);
                    return;
                }
                // The values are stored before listeners are told, so anything that reads
                // DeviceInfo or calls addListener from a listener already sees them.
                Prefs.putLong(DeviceInfo.USER_ID, uid);
                Prefs.putString(DeviceInfo.TOKEN, token);
                Logger.info(TAG, "registered as user " + uid);
                // Goes over a copy, so a listener that adds another listener while being called
                // does not disturb the loop. Listeners are called directly here, not posted to the
                // main handler as in addListener.
                for (ConfigListener listener : new ArrayList<>(listeners)) {
                    listener.onConfigLoaded(uid, token);
                }
            }

            @Override
            public void onFailure(Request request, int code, String message) {
                Logger.warn(TAG, "registration failed: " + code + " " + message);
            }
        });
    }
}
