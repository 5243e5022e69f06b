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

    public static long getUserId() {
        return Prefs.getLong(USER_ID, -1);
    }

    public static String getToken() {
        return Prefs.getString(TOKEN, "");
    }

    public static String getUserIdText() {
        long userId = getUserId();
        return userId == -1 ? "" : String.valueOf(userId);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAndroidId() {
        String id = getAndroidIdOrNull();
        return id == null ? "" : id;
    }

    public static String getAndroidIdOrNull() {
        return Settings.Secure.getString(AppContextHolder.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
