/*
 * Drives SDK callbacks and foreground state reporting from the application's activity lifecycle.
 * Started and stopped activities are pushed onto and removed from the shared ActivityStack, and
 * the moment the stack holds exactly one activity is treated as the app coming to the foreground.
 * A foreground may first open the SDK when two stored counters are both zero, and then either
 * reports a session event or consumes a pending remote-config flag. Reports are posted to a
 * handler, so they run after the callback returns.
 */
package app.install;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.config.RemoteConfigManager;
import app.config.Sdk;
import app.config.SessionState;
import app.device.DebugFlags;
import app.device.Prefs;
import app.sdk.SdkConfig;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	private void handleForeground() {
		if (Prefs.getInt(Keys.Strings.get("", ""), 0) == 0
				&& Prefs.getInt(Keys.Strings.get("", ""), 0) == 0)
			Sdk.tryOpen("");
		// Runs on every foreground, whether or not the open above happened.
		handleSessionState();
	}

	private void handleSessionState() {
		// A started session is reported once and its flag cleared, so the next foreground takes
		// the other branches.
		if (SessionState.isStarted()) {
			postStateEvent(true);
			SessionState.setStarted(false);
		} else {
			// An active remote config swallows exactly one foreground: the flag is cleared and
			// nothing is reported.
			if (RemoteConfigManager.getInstance().isActive()) {
				RemoteConfigManager.getInstance().setActive(false);
			} else {
				SessionState.setEnabled(true);
				postStateEvent(false);
			}
		}
	}

	@Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Created fires before started, so the stack is empty only when no other activity is
        // currently started, such as for the first activity.
        if (!ActivityStack.getInstance().hasActivities()) {
            SdkConfig.getInstance().onCreated(activity);
        }
    }
	
	@Override
	public void onActivityPaused(Activity activity) {
		SdkConfig.getInstance().onPaused(activity);
	}

	@Override
    public void onActivityResumed(Activity activity) {
        SdkConfig.getInstance().onResumed(activity);
	}

	@Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

	@Override
    public void onActivityStarted(Activity activity) {
		// Pushing before the size check means a count of one marks the transition from no visible
		// activity to one.
		ActivityStack.getInstance().pushActivity(activity);
        SdkConfig.getInstance().onStarted(activity);
		if (ActivityStack.getInstance().hasSingleActivity())
			handleForeground();
	}

	@Override
    public void onActivityStopped(Activity activity) {
        ActivityStack.getInstance().removeActivity(activity);
        SdkConfig.getInstance().onStopped(activity);
	}

	@Override
    public void onActivityDestroyed(Activity activity) {
	}

	private void postStateEvent(final boolean foreground) {
        // Deferred to DebugFlags.handler, so the reporter runs on that handler's thread, not
        // inside the lifecycle callback.
        DebugFlags.handler.post(new Runnable() {
            @Override
            public void run() {
                String keyName = foreground ? Keys.Strings.get("", "") : Keys.Strings
                        .get("", "");
                SdkConfig.getInstance().getReporter().report(keyName);
            }
        });
	}
}
