/*
 * Callbacks that UsageTracker sends: session reset and end, periodic ticks, activity-end
 * durations, activity pauses and resumes, and background, with all times in milliseconds.
 */
package usage;

import android.app.Activity;

public interface UsageListener {
	public void onSessionReset();

	public void onSessionEnd(String sessionId, long sessionStart, long duration);

	public void onTick(String sessionId, long sessionStart, long lastTickTime, long elapsed);

	public void onActivityEnd(String sessionId, long sessionStart,
			String className, long resumeTime, long elapsedTime);

	public void onBackground();

	public void onActivityPaused(Activity activity);

	public void onActivityResumed(Activity activity);
}
