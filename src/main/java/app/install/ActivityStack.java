/*
 * Keeps a process-wide singleton stack of the app's live activities, ordered from oldest at the
 * bottom to most recently started at the top. Every access goes through a soft reference to the
 * stack, each method checking it for null before use. Pushes and removals lock a private object,
 * while size checks, lookups and the finish helpers read the stack without that lock.
 */
package app.install;

import android.app.Activity;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

public class ActivityStack {
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile ActivityStack instance;
	private SoftReference<Stack<Activity>> activities;
	// Held strongly too, so that the collector never clears the stack
	private final Stack<Activity> stack = new Stack<Activity>();
	private final Object lock = new Object();

	private ActivityStack() {
		activities = (new SoftReference<Stack<Activity>>(
				stack));
	}

	public static ActivityStack getInstance() {
		if (instance == null)
			synchronized (ActivityStack.class) {
				if (instance == null)
					instance = new ActivityStack();
			}
		return instance;
	}

	/**
	 * Matches by identity and removes only the first occurrence, so an activity pushed twice needs
	 * two removals.
	 */
	public void removeActivity(final Activity activity) {
		Stack<Activity> val = activities.get();
		if (val != null)
			synchronized (lock) {
				for (Iterator<Activity> i = val.iterator(); i.hasNext();) {
					Activity act = i.next();
					if (act == activity) {
						i.remove();
						return;
					}
				}
			}
	}

	/**
	 * True only for exactly one entry, which ActivityLifecycleTracker uses to detect the app
	 * returning to the foreground.
	 */
	public boolean hasSingleActivity() {
		Stack<Activity> val = activities.get();
		return val != null && val.size() == 1;
	}

	public void pushActivity(Activity activity) {
		if (activities.get() != null)
			synchronized (lock) {
				activities.get().add(activity);
			}
	}

	public boolean hasActivities() {
		Stack<Activity> val = activities.get();
		return val != null && val.size() > 0;
	}

	public void finishTopActivity() {
		Stack<Activity> val = activities.get();
		if (val != null) {
			finishActivity(val.lastElement());
		}
	}

	/**
	 * The entry is removed even when the activity is already finishing, so the stack stays in step
	 * with what is being torn down.
	 */
	public void finishActivity(final Activity activity) {
		if (activity != null && !activity.isFinishing())
			activity.finish();
		removeActivity(activity);
	}

	public Activity getTopActivity() {
		// Stack extends Vector, so the same object is read through the Vector type; the last
		// element is the most recently pushed activity.
		Vector<Activity> val = activities.get();
		if (val != null)
			return val.lastElement();
		else
			return null;
	}

	public Activity findActivity(Class<Activity> cls) {
		Stack<Activity> val = activities.get();
		if (val != null)
			for (Iterator<Activity> i = val.iterator(); i.hasNext();) {
				Activity act = i.next();
				// Compares exact classes, so subclasses do not match, and the scan from the bottom
				// returns the oldest matching instance.
				if (act.getClass() == cls)
					return act;
			}

		return null;
	}

	public void finishAllActivities() {
		Stack<Activity> val = activities.get();
		if (val != null) {
			Iterator<Activity> i = val.iterator();
			Activity act;
			while (i.hasNext()) {
				act = i.next();
				act.finish();
				// Removing through the iterator avoids a concurrent-modification failure and
				// leaves the stack empty once the loop ends.
				i.remove();
			}
		}
	}
}
