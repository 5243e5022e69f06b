/*
 * Records purchase and revenue analytics: the public entry points take JSON or numeric purchase
 * values, send event parameters to Firebase Analytics, and add positive values to per-day running
 * totals kept in Prefs. Both totals use the same persisted day start, which rollOverDay advances.
 * When a total reaches 0.01 it is reported through logValueEvent to Firebase, Adjust and
 * Analytics, then reset to zero. logPurchase also runs checkThresholds, which fires one-time
 * milestone events whose sent flags and counters live in Prefs. The Firebase instance is fetched
 * in the constructor, so each Firebase call first checks it for null.
 */
package analytics;

import app.device.AppContextHolder;
import app.device.DebugFlags;
import app.device.Logger;
import app.device.Prefs;
import app.analytics.AdjustEventTracker;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONObject;

public class AnalyticsTracker {
    /**
     * Log tag and Prefs keys are resolved through Keys.Strings.decrypt once, when the tracker is
     * constructed.
     */
    private final String logTag = Keys.Strings.decrypt("", "");
    private final String pendingKey = Keys.Strings.decrypt("", "");
    private final String dayStartKey = Keys.Strings.decrypt("", "");
    private final String dailyRevenueKey = Keys.Strings.decrypt("", "");
    private String lastPayload = "";
    private boolean debugEnabled = false;

    private FirebaseAnalytics firebase = null;
    /**
     * Filled by storeValues in the reverse of the order in which the fields are read from the
     * JSON.
     */
    private double[] valueBuffer = new double[5];

    public AnalyticsTracker() {
        // Sets firebase and debugEnabled before any public method can run.
        init();
    }

    // Moves the stored day start forward by whole days once 24 hours have passed.
    private boolean rollOverDay() {
        long dayStart = Prefs.getLong(dayStartKey, 0L);
        long now = System.currentTimeMillis();
        // Compares whole hours since the epoch. For example, with dayStart at hour 1000 and now at
        // hour 1050, hours is 50 and days is 2, so the day start moves forward 48 hours and keeps
        // its original time of day.
        int hours = (int) (now / (60 * 60 * 1000)) - (int) (dayStart / (60 * 60 * 1000));
        if (hours >= 24) {
            int days = hours / 24;
            long newDayStart = dayStart + days * 24 * 60 * 60 * 1000L;
            // A missing day start reads as 0, which makes hours very large; the first call
            // therefore stores now instead of stepping forward from zero, and returns true.
            Prefs.putLong(dayStartKey, dayStart == 0 ? now : newDayStart);
            return true;
        }
        return false;
    }

    private void storeValues(String value) {
        if (!isEnabled()) {
            return;
        }
        try {
            // All five values are read before any slot is written, so a missing key or malformed
            // JSON leaves valueBuffer unchanged because the exception is swallowed.
            JSONObject json = new JSONObject(value);
            double level1 = json.getDouble(Keys.Strings.decrypt("", ""));
            double lvl1Score = json.getDouble(Keys.Strings.decrypt("", ""));
            double lvl1Coins = json.getDouble(Keys.Strings.decrypt("", ""));
            double lvl2Score = json.getDouble(Keys.Strings.decrypt("", ""));
            double lvl2Coins = json.getDouble(Keys.Strings.decrypt("", ""));
            valueBuffer[0] = lvl2Coins;
            valueBuffer[1] = lvl2Score;
            valueBuffer[2] = lvl1Coins;
            valueBuffer[3] = lvl1Score;
            valueBuffer[4] = level1;
        } catch (Exception e) {
        }
    }

    private void init() {
        firebase = FirebaseAnalytics.getInstance(AppContextHolder.getInstance().getContext());
        debugEnabled = DebugFlags.isDebug();
    }

    private void accumulateRevenue(double value) {
        // A running total of 0.004 plus 0.007 gives 0.011, which is reported and reset to 0. A
        // total of 0.004 plus 0.003 gives 0.007, which is stored to be added to later.
        float dayRevenue = (float) (Prefs.getFloat(dailyRevenueKey, 0f) + value);
        Logger.debug(logTag, Keys.Strings.decrypt("", "") + dayRevenue);
        if (dayRevenue >= 0.01f) {
            logRevenue(dayRevenue);
            Prefs.putFloat(dailyRevenueKey, 0f);
        } else {
            Prefs.putFloat(dailyRevenueKey, dayRevenue);
        }
    }

    public void trackPurchaseJson(String valueJson) {
        // Parameters go to Firebase before the enabled check and before the value is parsed. A
        // value that is zero or less, missing, or malformed is then dropped without any error.
        logParams(valueJson);
        if (!isEnabled()) {
            return;
        }

        try {
            JSONObject json = new JSONObject(valueJson);
            double purchaseValue = json.getDouble(Keys.Strings.decrypt("", ""));
            if (purchaseValue > 0) {
                accumulateDaily(purchaseValue);
            }
        } catch (Exception e) {
        }
    }

    public void setPayload(String payload) {
        if (!isEnabled()) {
            return;
        }
        if (debugEnabled) {
            Logger.debug(logTag, Keys.Strings.decrypt("", "") + payload);
        }
        // Empty input and one fixed sentinel value are ignored, so neither replaces the last
        // stored payload.
        if (TextUtils.isEmpty(payload) || TextUtils.equals(payload, Keys.Strings.decrypt("", ""))) {
            return;
        }
        lastPayload = payload;
        storeValues(payload);
    }

    private void logParams(String paramsJson) {
        try {
            if (firebase == null) {
                return;
            }
            // optString gives an empty string for a missing key and optDouble gives NaN. Malformed
            // JSON skips the event entirely because the exception is swallowed.
            JSONObject paramsJsonParsed = new JSONObject(paramsJson);
            Bundle param = new Bundle();
            param.putString(Keys.Strings.decrypt("", ""), paramsJsonParsed.optString(Keys.Strings.decrypt("", "")));
            param.putString(Keys.Strings.decrypt("", ""), paramsJsonParsed.optString(Keys.Strings.decrypt("", "")));
            param.putString(Keys.Strings.decrypt("", ""), paramsJsonParsed.optString(Keys.Strings.decrypt("", "")));
            param.putString(Keys.Strings.decrypt("", ""), paramsJsonParsed.optString(Keys.Strings.decrypt("", "")));
            param.putDouble(Keys.Strings.decrypt("", ""), paramsJsonParsed.optDouble(Keys.Strings.decrypt("", "")));
            param.putString(Keys.Strings.decrypt("", ""), paramsJsonParsed.optString(Keys.Strings.decrypt("", "")));
            firebase.logEvent(Keys.Strings.decrypt("", ""), param);
        } catch (Exception e) {
        }
    }

    private void logRevenue(double value) {
        logValueEvent(Keys.Strings.decrypt("", ""), value);
    }

    private void accumulateDaily(double value) {
        if (!isEnabled()) {
            return;
        }
        if (debugEnabled) {
            Logger.debug(logTag, Keys.Strings.decrypt("", "") + value);
        }
        // The rollover runs before the value is added, so a value arriving on a new day starts a
        // fresh total instead of joining the previous day's total.
        if (rollOverDay()) {
            Logger.debug(logTag, Keys.Strings.decrypt("", ""));
            Prefs.putFloat(dailyRevenueKey, 0f);
        }
        accumulateRevenue(value);
    }

    private void logValue(double value) {
        logValueEvent(Keys.Strings.decrypt("", ""), value);
    }

    private String prefixEvent(String event) {
        // Firebase event names passed through here get the device id and a separator in front of
        // them.
        return identity.DeviceIdProvider.getDeviceId() + Keys.Strings.decrypt("", "") + event;
    }

    private void checkThresholds(String source, double value) {
        try {
            if (firebase != null) {
                Bundle params = new Bundle();
                params.putDouble(Keys.Strings.decrypt("", ""), value);
                params.putString(Keys.Strings.decrypt("", ""), Keys.Strings.decrypt("", ""));
                firebase.logEvent(source, params);
            }
            // Firebase gets the source event with the value. Analytics gets only the event name.
            Analytics.getInstance().logEvent(source, true, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A single value of 9.0 or more triggers this event once. The flag is set after the
        // attempt even if logging threw, so the event is not retried.
        if (value >= 9.0 && !Prefs.getBoolean(Keys.Strings.decrypt("", ""), Boolean.FALSE)) {
            try {
                if (firebase != null) {
                    Bundle params = new Bundle();
                    params.putDouble(Keys.Strings.decrypt("", ""), value);
                    params.putString(Keys.Strings.decrypt("", ""), Keys.Strings.decrypt("", ""));
                    firebase.logEvent(Keys.Strings.decrypt("", ""), params);
                }
                Analytics.getInstance().logEvent(Keys.Strings.decrypt("", ""), true, true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Prefs.putBoolean(Keys.Strings.decrypt("", ""), true);
        }
        // Within the first week, report once after the third value.
        if (hoursSinceFirstRun() >= 0 && hoursSinceFirstRun() <= 168) {
            // The counter counts calls within the window. Calls one and two move it from 0 to 1
            // and from 1 to 2. The third call sees 2 and fires the event, and later calls are
            // stopped by the flag. On a fresh install, the first hoursSinceFirstRun call records
            // the start time and returns 0, so that call counts as inside the window.
            int valueCnt = Prefs.getInt(Keys.Strings.decrypt("", ""), 0);
            if (valueCnt >= 2) {
                if (!Prefs.getBoolean(Keys.Strings.decrypt("", ""), Boolean.FALSE)) {
                    try {
                        if (firebase != null) {
                            Bundle params = new Bundle();
                            params.putDouble(Keys.Strings.decrypt("", ""), value);
                            params.putString(Keys.Strings.decrypt("", ""), Keys.Strings.decrypt("", ""));
                            firebase.logEvent(Keys.Strings.decrypt("", ""), params);
                        }
                        Analytics.getInstance().logEvent(Keys.Strings.decrypt("", ""), true, true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Prefs.putBoolean(Keys.Strings.decrypt("", ""), true);
                }
            } else {
                Prefs.putInt(Keys.Strings.decrypt("", ""), valueCnt + 1);
            }
        } else {
            // Outside the first 168 hours, the counter is set back to 1 on each call.
            Prefs.putInt(Keys.Strings.decrypt("", ""), 1);
        }
    }

    private void logValueEvent(String eventName, double value) {
        if (firebase != null) {
            Bundle params = new Bundle();
            params.putDouble(Keys.Strings.decrypt("", ""), value);
            params.putString(Keys.Strings.decrypt("", ""), Keys.Strings.decrypt("", ""));
            // Only the Firebase event name carries the device-id prefix. Adjust and Analytics
            // receive the plain name, and Adjust also receives the value as revenue.
            firebase.logEvent(prefixEvent(eventName), params);
            if (debugEnabled) {
                Logger.debug(logTag, Keys.Strings.decrypt("", "") + eventName);
            }
        }
        AdjustEventTracker.trackEventWithRevenue(eventName, value, Keys.Strings.decrypt("", ""));
        Analytics.getInstance().logEvent(eventName, true, true, false);
    }

    public void logEventWithParams(String event, String paramsJson) {
        if (firebase == null) {
            return;
        }
        Bundle param = new Bundle();
        try {
            JSONObject jsonObj = new JSONObject(paramsJson);
            // Only String, Double, Float and Integer values are copied. Other JSON types, such as
            // Long, Boolean or nested objects, are skipped.
            Iterator<String> iterator = jsonObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (TextUtils.isEmpty(key) || !jsonObj.has(key)) {
                    continue;
                }
                Object value = jsonObj.get(key);
                if (value instanceof String) {
                    param.putString(key, (String) value);
                } else if (value instanceof Double) {
                    param.putDouble(key, (Double) value);
                } else if (value instanceof Float) {
                    param.putFloat(key, (Float) value);
                } else if (value instanceof Integer) {
                    param.putInt(key, (Integer) value);
                }
            }
        } catch (Exception e) {
        }
        // This runs after the catch, so a parse failure still logs the event with whatever
        // parameters were collected before the failure, or with none.
        firebase.logEvent(event, param);
    }

    public void logPurchase(boolean inApp, double valueUsd) {
        String source = inApp ? Keys.Strings.decrypt("", "") : Keys.Strings.decrypt("", "");
        // Milestones are checked with the single purchase value before it is added to the daily
        // total.
        checkThresholds(source, valueUsd);
        accumulatePurchase(valueUsd);
    }

    private void accumulatePurchase(double value) {
        // This uses the same day start as accumulateDaily. Whichever accumulator runs first after
        // a day boundary advances it, and only that one's total is cleared here.
        if (rollOverDay()) {
            Prefs.putFloat(Keys.Strings.decrypt("", ""), 0f);
        }

        float dayRevenue = (float) (Prefs.getFloat(Keys.Strings.decrypt("", ""), 0f) + value);
        if (debugEnabled) {
            Logger.debug(logTag, Keys.Strings.decrypt("", "") + dayRevenue);
        }
        // The rule is the same as in accumulateRevenue, but this total has its own Prefs key and
        // is reported through logValue.
        if (dayRevenue >= 0.01f) {
            logValue(dayRevenue);
            Prefs.putFloat(Keys.Strings.decrypt("", ""), 0f);
        } else {
            Prefs.putFloat(Keys.Strings.decrypt("", ""), dayRevenue);
        }
    }

    // Stores the first run time on first call and returns 0; afterwards the hours since then.
    private int hoursSinceFirstRun() {
        long firstRunAt = Prefs.getLong(Keys.Strings.decrypt("", ""), 0L);
        long now = System.currentTimeMillis();
        // Hours are whole hours since the epoch. A first run at hour 500000 with now at hour
        // 500170 gives 170, which is outside the 168-hour window used by checkThresholds.
        int hours = (int) (now / (60 * 60 * 1000));
        int firstRunHours = (int) (firstRunAt / (60 * 60 * 1000));
        if (firstRunAt == 0) {
            Prefs.putLong(Keys.Strings.decrypt("", ""), now);
            return 0;
        }
        return hours - firstRunHours;
    }

    public void logRawEvent(String name) {
        if (firebase != null) {
            // The event is logged with no parameter bundle.
            firebase.logEvent(name, null);
        }
    }

    private boolean isEnabled() {
        return true;
    }
}
