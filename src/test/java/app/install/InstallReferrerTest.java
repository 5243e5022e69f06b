/*
 * Checks that the install referrer fetcher keeps retrying while the Play Store package is absent.
 * Once the package is installed, a later retry connects and the referrer is sent as an analytics
 * user property exactly once.
 */
package app.install;

import static core.Logs.logged;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void disconnectConnectsAgainUntilTheReferrerIsKept() {
        // core.App started the fetcher; without the Play Store the service disconnects.
        ShadowLooper.idleMainLooper();
        long attempts = logged("ReferrerStandIn", "startConnection");
        // More than one startConnection shows a retry already ran on the idle main looper without
        // the store.
        assertTrue("attempts " + attempts, attempts > 1);
        assertTrue(logged("FirebaseStandIn", "utm_source") == 0);

        Context context = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        // The package with its ApplicationInfo lets the next attempt succeed; the three-minute
        // idle that follows leaves room for the retry delay.
        shadowOf(context.getPackageManager()).installPackage(store);

        // The later retry connects; a first run is recorded, so the referrer becomes a user property.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(logged("FirebaseStandIn", "utm_source") == 1);
    }
}
