/*
 * Verifies ActivityStack tracking under Robolectric. A full create-to-stop cycle leaves the stack
 * empty, each return to the foreground sends one parameterless analytics report, and the stack
 * finds, finishes and clears activities. The stack is process-wide state, so each test first
 * finishes whatever an earlier one left.
 */
package app.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    private static long stateReports() {
        // The foreground and background reports reach Firebase as events without parameters.
        return ShadowLog.getLogsForTag("FirebaseStandIn").stream()
                .filter(item -> item.msg.contains("params=null")).count();
    }

    @Before
    public void noActivityLeftFromAnotherTest() {
        ActivityStack.getInstance().finishAllActivities();
    }

    @Test
    public void activityGoesThroughItsLifecycle() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.create().start().resume().pause().stop();
        ShadowLooper.idleMainLooper();
        // Stopping removes the activity from the stack even though it was never finished.
        assertFalse(ActivityStack.getInstance().hasActivities());
    }

    @Test
    public void foregroundIsReportedOnEachReturn() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        ShadowLooper.idleMainLooper();
        assertSame(controller.get(), ActivityStack.getInstance().getTopActivity());
        assertEquals(1, stateReports());

        controller.pause().stop();
        // Stop alone empties the stack; start pushes the activity back, and once the looper idles
        // the second report appears.
        assertFalse(ActivityStack.getInstance().hasActivities());
        controller.start();
        ShadowLooper.idleMainLooper();
        assertEquals(2, stateReports());
        controller.pause().stop();
    }

    @Test
    public void activityStackFindsAndFinishes() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack stack = ActivityStack.getInstance();
        assertSame(second, stack.getTopActivity());
        assertSame(first, stack.findActivity(Activity.class));

        // Only the most recent activity is marked finishing; first is untouched and is pushed
        // again so finishAllActivities has something to finish.
        stack.finishTopActivity();
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());

        stack.pushActivity(first);
        stack.finishAllActivities();
        assertTrue(first.isFinishing());
        assertFalse(stack.hasActivities());
    }
}
