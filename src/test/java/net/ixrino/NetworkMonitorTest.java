package net.ixrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void broadcastUnderTheHiddenActionReachesTheReceiver() {
        List<Boolean> changes = new ArrayList<>();
        NetworkMonitor.getInstance().setListener(changes::add);
        Context context = RuntimeEnvironment.getApplication();

        // core.App registered the receiver for the hidden action ""; the receiver then asks for
        // the service under the hidden name "", which is no service, before it can tell the listener.
        context.sendBroadcast(new Intent(""));
        assertThrows(NullPointerException.class, ShadowLooper::idleMainLooper);
        assertEquals(0, changes.size());
    }
}
