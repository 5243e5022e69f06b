package app.device;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

/** The SDK's main-thread handler, debug switches and screen size. */
public class DebugFlags {
    private static final String TAG = "SDK";

    public static final Handler handler = new Handler(Looper.getMainLooper());

    // Debug output is on in a debuggable build of the app.
    public static boolean isDebug() {
        return (AppContextHolder.getInstance().getContext().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // Verbose output of the ad networks is on when the SDK's log tag is set to VERBOSE.
    public static boolean isVerbose() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    public static int[] getScreenSize() {
        DisplayMetrics metrics = AppContextHolder.getInstance().getContext().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
