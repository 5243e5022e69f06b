package usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UsageTrackerTest {

    /**
     * Counts only lines that hold usage_tick, so other events logged under that tag leave the
     * totals unchanged.
     */
    private static long ticks() {
        return ShadowLog.getLogsForTag("FirebaseStandIn").stream()
                .filter(item -> item.msg.contains("usage_tick")).count();
    }

    // The usage listener logs under the hidden tag ""; only its activity-end line names the activity.
    private static long activityEnds() {
        return ShadowLog.getLogsForTag("").stream()
                .filter(item -> item.msg.contains(Activity.class.getName())).count();
    }

    @Test
    public void sessionTicksEndsActivitiesAndEndsWhenLastActivityStops() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The assertion asks only for at least one tick, so it doesn't depend on the exact tick
        // period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(ticks() >= 1);

        long before = ticks();
        controller.pause();
        assertEquals(1, activityEnds());
        assertEquals(before + 1, ticks());

        controller.stop();
        long atStop = ticks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(95));
        // The session has ended: no more ticks until an activity comes back.
        assertEquals(atStop, ticks());

        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(ticks() > atStop);
    }
}
