/*
 * Measures how long the app is in the foreground, per session, from activity lifecycle callbacks
 * and reports it to a UsageListener. init registers the lifecycle callbacks, but they do nothing
 * until startTracking has registered a broadcast receiver and started a session. While timing and
 * running are both true, a runnable posted on DebugFlags.handler reports a tick every
 * intervalSeconds and reschedules itself. Each resume records a start time per activity class, and
 * the matching pause turns it into an activity-end report. Timing stops when the last started
 * activity stops or when one broadcast action arrives, and the next resume restarts the session,
 * either keeping or replacing the session id.
 */
package usage;

import app.device.DebugFlags;
import app.device.Logger;
import app.device.Prefs;
import analytics.Analytics;
import Keys.Strings;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;


public class UsageTracker {
	private final String logTag = Strings.decode("", "");
	private boolean started = false;
	private boolean running = false;
	private boolean debuggable = false;
	private boolean timing = true;// gates tick, activity and session-end reporting

	private boolean newSession = true;// whether the next session start generates a new session id

	private boolean foreground = false;
	private boolean idleFlag = false;
	private long sessionStartTime = 0L;// the most recent time the session was (re)started

	// base times used to derive the current wall time from elapsed real time
	private long baseElapsedTime = SystemClock.elapsedRealtime();
	private long baseWallTime = System.currentTimeMillis();

	private List<Activity> activityStack = null;
	private int startedActivities = 0;// count started activities to see if there are any started currently

	private String sessionId = Strings.decode("", "");
	/**
	 * sessionStart is the start of the current session id; unlike sessionStartTime, it stays
	 * unchanged when a restart keeps the id.
	 */
	private long sessionStart = 0L;
	private final Random random = new Random();

	private long lastTickTime = 0L;
	/**
	 * Tick period in seconds, which is also the base of the idle timeout in restartIfIdle.
	 */
	private long intervalSeconds = 30L;

	/**
	 * Resume time per activity class name; a second resume of the same class before its pause
	 * overwrites the earlier time.
	 */
	private final Map<String, Long> resumeTimes = new LinkedHashMap<>();
	private UsageListener listener;
	/**
	 * Each run reports a tick, and reporting a tick posts the next run, so the chain goes on until
	 * timing or running is false when a run fires.
	 */
	private final Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			if (!timing) {
				return;
			}
			if (!running) {
				return;
			}
			reportTick();
		}
	};
	private Activity currentActivity;

	private ActionReceiver receiver = null;

	/**
	 * The listener hears of the reset before startSession sets up the new session and its ticks.
	 */
	private void resetSession() {
		logMessage(Strings.decode("", "") + sessionStartTime);
		if (listener != null) {
			listener.onSessionReset();
		}
		startSession();
	}

	/**
	 * elapsed is the time since the previous tick: lastTickTime 10000 and now 40000 give 30000 ms.
	 * lastTickTime only advances when a listener exists, and exceptions are swallowed so the next
	 * tick is still scheduled.
	 */
	private void reportTick() {
		Logger.debug(logTag, Strings.decode("", ""));
		try {
			long now = currentTime();
			if (listener != null) {
				long elapsed = now - lastTickTime;
				listener.onTick(sessionId, sessionStart, lastTickTime, elapsed);
				lastTickTime = now;
				Logger.debug(logTag, Strings.decode("", "") + elapsed);
			}
		} catch (Exception e) {
		}
		scheduleTick();

	}

	/**
	 * Removing the pending run before posting means repeated calls replace the scheduled tick
	 * rather than add one; each step is guarded on its own, so a failed removal does not skip the
	 * post.
	 */
	private void scheduleTick() {
		try {
			DebugFlags.handler.removeCallbacks(tickRunnable);
		} catch (Exception e) {
		}
		try {
			DebugFlags.handler.postDelayed(tickRunnable, intervalSeconds * 1000L);
		} catch (Exception e) {
		}
	}

	private void startSession() {
		sessionStartTime = currentTime();
		//build an id for this session
		// get fresh randomness for the session id
		random.setSeed(System.currentTimeMillis() + SystemClock.elapsedRealtime());
		if (newSession) {
			// The id is the start time followed by a random value from 0 to 999: start 5000 and a
			// draw of 42 give "500042". When newSession is false, the old id and sessionStart are
			// kept and only the timing base restarts.
			sessionId = "" + sessionStartTime + random.nextInt(1000);
			sessionStart = sessionStartTime;
		}

		// The first tick then measures from the session start. Re-enabling timing here is what
		// lets ticks and end reports flow again after endForeground.
		lastTickTime = sessionStartTime;
		timing = true;
		scheduleTick();
	}

	private void resetBaseTimes() {
		// Captures a paired elapsed-realtime and wall-clock reading that currentTime extrapolates
		// from.
		baseElapsedTime = SystemClock.elapsedRealtime();
		baseWallTime = System.currentTimeMillis();
	}

	private boolean isDebuggable(Context context) {
		return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	private void endActivity(String className) {
		try {
			if (!TextUtils.isEmpty(className)) {
				// If no resume time is stored for className, unboxing the removed value throws and
				// the catch skips the report. The tick below runs either way, reporting time up to
				// the pause and rescheduling.
				long start = resumeTimes.remove(className);
				long end = currentTime();
				long elapsed = end - start;

				if (listener != null) {
					reportActivityEnd(sessionId, sessionStart, className, start, elapsed);
				}
			}
		} catch (Exception e) {

		}

		reportTick();
	}

	private long currentTime() {
		// Wall time advanced by the monotonic elapsed-realtime clock, so later changes to the
		// device clock do not shift measured durations; a base wall time of 1000 plus 500 ms
		// elapsed gives 1500.
		return baseWallTime + (SystemClock.elapsedRealtime() - baseElapsedTime);
	}

	public void init(Context context, UsageListener listener) {
		// Only the first call per instance takes effect; later calls only warn. Callbacks are
		// registered on the Application, so they see every activity.
		if (started) {
			Logger.warn(logTag, Strings.decode("", ""));
			return;
		}
		resetBaseTimes();
		Application app = (Application) context.getApplicationContext();
		debuggable = isDebuggable(context);
		if (activityStack != null) {
			activityStack.clear();
		}
		activityStack = new LinkedList<>();
		this.listener = listener;
		registerLifecycle(app);
		started = true;

	}

	private void endForeground(String timestamp) {
		// Reports the duration since the latest (re)start, then clears timing. That stops the tick
		// chain and activity-end reports until a resume restarts the session, so a second call
		// before then does nothing.
		if (!timing) {
			return;
		}
		if (!running) {
			return;
		}
		long now = currentTime();
		if (listener != null) {
			long duration = now - sessionStartTime;
			logMessage(Strings.decode("", "") + timestamp + Strings.decode("", "") + duration);
			listener.onSessionEnd(sessionId, sessionStart, duration);
		}
		timing = false;
	}


	public void startTracking(Context context) {
		if (running) {
			Logger.warn(logTag, Strings.decode("", ""));
			return;
		}
		resetBaseTimes();

		// The receiver is registered at most once per instance; from API 33, the overload that
		// takes the RECEIVER_EXPORTED flag is used.
		if (receiver == null) {
			receiver = new ActionReceiver();

			IntentFilter filter = new IntentFilter();
			filter.addAction(Strings.decode("", ""));
			filter.addAction(Strings.decode("", ""));
			filter.addAction(Strings.decode("", ""));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
			} else {
				context.getApplicationContext().registerReceiver(receiver, filter);
			}
		}

		resetSession();
		DebugFlags.handler.postDelayed(tickRunnable, intervalSeconds * 1000L);
		// running is set only after the session starts, so the lifecycle callbacks stay inactive
		// until then.
		running = true;
	}

	private void registerLifecycle(Application app) {

		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				if (!UsageTracker.this.running) {
					return;
				}
				// More than 30 seconds since the stored timestamp logs an event
				// and lets the next session start use a new session id.
				try {
					if (UsageTracker.this.listener != null) {
						UsageTracker.this.listener.onActivityResumed(activity);
					}
					Logger.debug(Strings.decode("", ""),
							Strings.decode("", ""));
					// This value is the one written in onActivityPaused, so the gap is the time
					// spent away between a pause and this resume; a 45000 ms gap exceeds the 30000
					// ms limit.
					long lastActivity = Prefs.getLong(Strings.decode("", ""), 0L);

					long timeSinceLastActivity = System.currentTimeMillis() - lastActivity;
					Logger.debug(Strings.decode("", ""),
							Strings.decode("", "") + timeSinceLastActivity);

					// Cleared first, so a short gap keeps the current id when resetSession runs
					// below.
					UsageTracker.this.newSession = false;
					if (timeSinceLastActivity > 30 * 1000) {
						Analytics.getInstance().logEvent(Strings.decode("", ""), null);
						Prefs.putLong(Strings.decode("", ""), System.currentTimeMillis());
						UsageTracker.this.newSession = true;
					}

				} catch (Exception e) {
				}

				String className = activity.getComponentName().getClassName();
				logMessage(Strings.decode("", "") + className);
				//register resume time
				resumeTimes.put(className, currentTime());
				// A session whose timing was stopped restarts here, and restartIfIdle may still
				// force a new id if no tick has run for too long.
				if (!UsageTracker.this.timing) {
					resetSession();
				}
				restartIfIdle();
				// Stops of activities that started before running was set decrement the counter
				// without a matching increment, so it is clamped back to zero.
				if (UsageTracker.this.startedActivities < 0) {
					UsageTracker.this.startedActivities = 0;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				logMessage(Strings.decode("", "") + activity.getComponentName().getClassName());

			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				logMessage(Strings.decode("", "") + activity.getComponentName().getClassName());
			}

			@Override
			public void onActivityStarted(Activity activity) {
				if (!UsageTracker.this.running) {
					return;
				}
				logMessage(Strings.decode("", "") + activity.getComponentName().getClassName());
				UsageTracker.this.startedActivities++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				if (!UsageTracker.this.running) {
					return;
				}
				logMessage(Strings.decode("", "") + activity.getComponentName().getClassName());
				UsageTracker.this.startedActivities--;
				if (UsageTracker.this.startedActivities == 0) {
					//no started acts means app is not in the foreground
					endForeground(Strings.decode("", ""));
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityPaused(Activity activity) {
				if (!UsageTracker.this.running) {
					return;
				}
				try {
					if (UsageTracker.this.listener != null) {
						UsageTracker.this.listener.onActivityPaused(activity);
					}
					Logger.debug(Strings.decode("", ""), Strings.decode("", ""));
					// Stores the pause time that the next onActivityResumed compares against.
					Prefs.putLong(Strings.decode("", ""), System.currentTimeMillis());
				} catch (Exception e) {
				}

				String name = activity.getComponentName().getClassName();
				logMessage(Strings.decode("", "") + name);
				// The activity end is reported before onBackground, and onBackground is sent on
				// every pause, not only when the app leaves the foreground.
				endActivity(name);
				if (UsageTracker.this.listener != null) {
					UsageTracker.this.listener.onBackground();
				}

			}

		});
	}

	private void logMessage(String message) {
		if (!debuggable) {
			return;
		}
		Logger.debug(logTag, message);
	}

	/**
	 * Starts a new session if the time since the last tick has exceeded the
	 * timeout.
	 */
	private void restartIfIdle() {
		// With intervalSeconds at 30, the timeout is 40 s, so a resume more than 40000 ms after
		// the last tick starts a new-id session even if the resume gap check kept the id.
		long timeout = intervalSeconds + 10;
		//ten seconds of grace on top of the tick interval
		if ((currentTime() - lastTickTime) > (timeout * 1000)) {
			newSession = true;
			startSession();
		}

	}


	private void reportActivityEnd(String sessionId, long sessionStart, String activityName, long resumeTime,
								   long elapsedTime) {
		// Gated on timing, so no activity ends are reported after endForeground; callers check the
		// listener for null.
		if (!timing) {
			return;
		}
		listener.onActivityEnd(sessionId, sessionStart, activityName, resumeTime, elapsedTime);
	}


	/**
	 * Of the registered actions, only the second branch changes tracking: it reports a final tick
	 * while timing and then stops timing until a resume restarts the session.
	 */
	private class ActionReceiver extends BroadcastReceiver {
		private String lastAction = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			lastAction = intent.getAction();
			if (Strings.decode("", "").equals(lastAction)) {
				Logger.debug(Strings.decode("", ""), Strings.decode("", ""));
			} else if (Strings.decode("", "").equals(lastAction)) {
				Logger.debug(Strings.decode("", ""), Strings.decode("", ""));
				if (UsageTracker.this.timing) {
					reportTick();
				}
				timing = false;
			} else {
				Strings.decode("", "").equals(lastAction);
			}
		}
	}


}
