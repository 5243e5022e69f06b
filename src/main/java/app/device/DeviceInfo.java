package app.device;

import android.os.Build;
import android.provider.Settings;

/**
 * What the SDK's server knows this device by (the user id it gave, -1 when none, and the
 * token), and the device facts that go with it to the ad network.
 */
public class DeviceInfo {
    public static final String USER_ID = "device_user_id";
    public static final String TOKEN = "device_token";

    public static long getSystemPropertyLong() {
        return Prefs.getLong(USER_ID, -1);
    }

    public static String getSystemPropertyKey() {
        return Prefs.getString(TOKEN, "");
    }

    public static String getSystemPropertyId() {
        long userId = getSystemPropertyLong();
        return userId == -1 ? "" : String.valueOf(userId);
    }

    public static String getSystemPropertyCode() {
        return Build.BRAND;
    }

    public static String getSystemPropertyText() {
        return Build.MODEL;
    }

    public static String getSecureSetting() {
        String id = getSecureSettingOrNull();
        return id == null ? "" : id;
    }

    public static String getSecureSettingOrNull() {
        return Settings.Secure.getString(AppContextHolder.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
