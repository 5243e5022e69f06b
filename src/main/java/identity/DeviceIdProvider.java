/*
 * Gives a per-install id: a random UUID made on the first call, saved in Prefs under a fixed key,
 * read back from there on later runs and cached in a static field.
 */
package identity;

import app.device.Prefs;

import java.util.UUID;

/** The device's advertising id, made once and kept by the SDK. */
public class DeviceIdProvider {
    private static final String KEY = "advertising_id";
    private static String deviceId;

    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = Prefs.getString(KEY, null);
            // A new UUID is made only when Prefs holds nothing, so getDeviceId never returns null
            // and the three availability checks always return true.
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                Prefs.putString(KEY, deviceId);
            }
        }
        return deviceId;
    }

    public static boolean isAvailable() {
        return getDeviceId() != null;
    }

    public static boolean isEnabled() {
        return isAvailable();
    }

    public static boolean isReady() {
        return isAvailable();
    }

    public static boolean isTrackingLimited() {
        return false;
    }
}
