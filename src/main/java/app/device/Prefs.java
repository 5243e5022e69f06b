/*
 * Reads and writes typed settings in one private SharedPreferences file, reaching it through
 * AppContextHolder's context. Every getter goes through one helper, which turns a type mismatch
 * into the caller's default instead of an exception. Every setter commits with apply, so the new
 * value can be read back at once while the write to disk happens in the background.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.function.Function;

/**
 * The SDK's stored settings. A read gives the default when nothing is stored under the key
 * or the stored value has another type.
 */
public class Prefs {
    private static final String FILE = "sdk_prefs";

    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences throws ClassCastException when the stored value has another type. For
     * example, after putString("k", "5"), getInt("k", 0) returns 0.
     */
    private static <T> T read(Function<SharedPreferences, T> read, T defaultValue) {
        try {
            return read.apply(prefs());
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return read(prefs -> prefs.getBoolean(key, defaultValue), defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return read(prefs -> prefs.getInt(key, defaultValue), defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return read(prefs -> prefs.getLong(key, defaultValue), defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return read(prefs -> prefs.getFloat(key, defaultValue), defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return read(prefs -> prefs.getString(key, defaultValue), defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply does not report failure, so a failed disk write goes unnoticed here.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
