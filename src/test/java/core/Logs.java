package core;

import java.util.Arrays;

import org.robolectric.shadows.ShadowLog;

/** What the SDK and its stand-ins logged (android.util.Log) in a test. */
public final class Logs {

    // The lines under the tag that hold every part.
    public static long logged(String tag, String... parts) {
        return ShadowLog.getLogsForTag(tag).stream()
                .filter(item -> Arrays.stream(parts).allMatch(item.msg::contains)).count();
    }
}
