/*
 * Static flags describing the current app session, shared across the whole process. start() marks
 * the session initialized and started, records whether a new calendar day began, forces the
 * first-launch check so its preference gets written, and resets the clock used by
 * getElapsedMillis.
 */
package app.config;

import app.device.Prefs;

public class SessionState {
  /**
   * Class-load time until start() resets it, so elapsed time before start counts from class
   * loading.
   */
  private static long startTime = System.currentTimeMillis();
  private static boolean newDay = false;
  /**
   * Null means the preference has not been read yet.
   */
  private static Boolean firstLaunch = null;
  private static boolean started;
  private static boolean enabled;
  private static boolean initialized;

  public static void start(){
    initialized = true;
    started = true;
    // checkNewDay stores the current time when the day changed, so a second call on the same day
    // returns false; the field keeps this session's answer.
    newDay = checkNewDay();
    isFirstLaunch();
    startTime = System.currentTimeMillis();
  }

  public static boolean isFirstLaunch() {
    if (firstLaunch == null) {
      firstLaunch = Prefs.getBoolean(
              Keys.Strings.get("",
                      ""), true);
      // The first read flips the stored flag to false and records a timestamp, but the cached
      // field keeps true for the rest of this process.
      if (firstLaunch) {
        Prefs.putBoolean(Keys.Strings.get("", ""),
                false);
        Prefs.putLong(Keys.Strings.get("", ""),
                System.currentTimeMillis());
      }
    }
    return firstLaunch;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public static long getElapsedMillis() {
    return System.currentTimeMillis() - startTime;
  }

  public static boolean isInitialized() {
    return initialized;
  }

  public static boolean isStarted() {
    return started;
  }

  public static boolean isNewDay() {
    return newDay;
  }

  /**
   * Integer division of epoch millis by 86400000 gives UTC day numbers; for example now=172800000
   * is day 2, lastSave=86400000 is day 1, so it returns true and saves now. A missing value
   * defaults to 0, which is day 0.
   */
  private static boolean checkNewDay() {
    long lastSave = Prefs.getLong(
            Keys.Strings.get("",
                    ""), 0);
    long now = System.currentTimeMillis();
    // Day numbers since the epoch, compared to detect a new day
    int today = (int) (now / 86400000);
    int saved = (int) (lastSave / 86400000);
    if (today != saved) {
      Prefs.putLong(Keys.Strings.get("",
              ""), now);
      return true;
    }
    return false;
  }
  public static void setStarted(boolean started) {
    SessionState.started = started;
  }

  public static void setEnabled(boolean enabled) {
    SessionState.enabled = enabled;
  }

}
