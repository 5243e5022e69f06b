/*
 * Singleton holding a ConfigPayload that is loaded lazily from stored JSON. handleResponse digs
 * nested objects out of a server response and writes them to storage through AppLauncher and
 * Prefs. applyResult adopts a parsed payload and fills its values from stored extras when the
 * payload has none. It then builds per-event tokens for AdjustEventTracker, starts retention
 * tracking, and forwards raw config and two sections to ConfigManager and Sdk. The typed getters
 * read config.values with defaults and log keys that are missing.
 */
package app.json;

import app.config.ConfigManager;
import app.config.Sdk;
import app.analytics.AdjustEventTracker;
import app.device.AppLauncher;
import app.device.Logger;
import app.device.Prefs;
import app.install.RetentionTracker;

import app.model.ConfigPayload;
import app.model.ParsedData.PayloadInfo;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RemoteConfig {
  private final static String logTag = Keys.Strings.get("", "");
  private final static RemoteConfig instance = new RemoteConfig();
  private ConfigPayload config = null;

  /**
   * Returns null unless the stored text parses into a payload that has a header.
   */
  private ConfigPayload parseStoredConfig() {
    String json = AppLauncher.read(Keys.Strings.get("",
            ""));
    if (!TextUtils.isEmpty(json)) {
      ConfigPayload payload = new DetailParser().parseDetail(json);
      if (payload != null && payload.header != null) return payload;
    }
    return null;
  }

  /**
   * Copies every top-level value of the stored extra JSON into a new map. That map replaces
   * config.values only when it is non-empty and a config exists; parse errors are ignored.
   */
  private void applyExtras(){
    String extra = readStoredJson();
    if (!TextUtils.isEmpty(extra)){
      try {
        JSONObject root = new JSONObject(extra);
        Map<String, Object> values = new HashMap<>();
        Iterator<String> iterator = root.keys();
        while (iterator.hasNext()) {
          String key = iterator.next();
          Object value = root.get(key);
          values.put(key, value);
        }
        if (!values.isEmpty() && config != null){
          config.values = values;
        }
      } catch (Exception ignored){}
    }
  }
  public static RemoteConfig getInstance() {
    return instance;
  }

  /**
   * Any missing key or malformed JSON throws and is swallowed, ending processing at that step with
   * earlier writes kept.
   */
  public void handleResponse(String jsonData) {
    try {
      JSONObject response = new JSONObject(jsonData);
      JSONObject responseObj =
              response.getJSONObject(
                      Keys.Strings.get("", ""));
      if (responseObj.has(Keys.Strings.get("", ""))) {
        JSONObject jsonObject =
                responseObj.getJSONObject(Keys.Strings.get("",
                        ""));
        if(jsonObject.has(Keys.Strings.get("", ""))) {
          storeConfigJson(jsonObject.optJSONObject(
                  Keys.Strings.get("", "")));
        }
        if (jsonObject.has(Keys.Strings.get("",
                ""))) {
          String configId =
                  jsonObject.getString(Keys.Strings.get("",
                          ""));

          // An empty id skips both the preference write and storing the whole object.
          if (!TextUtils.isEmpty(configId)) {
            Prefs.putString(
                    Keys.Strings.get("",
                            ""),
                    configId
            );

            String configJson = jsonObject.toString();
            if (!TextUtils.isEmpty(configJson)) {
              AppLauncher.write(
                      Keys.Strings.get("", ""), configJson);
            }
          }
        }
      }
    } catch (Exception ignored) { }
  }

  /**
   * A null argument does nothing; a null payload keeps the current config.
   */
  public void applyResult(PayloadInfo payloadInfo) {
    if (payloadInfo == null) return;

    if (payloadInfo.payload != null) {
      this.config = payloadInfo.payload;
    }

    // Loads the stored config when none is held yet, so the steps below can work from storage.
    getConfig();
    // The test looks at the incoming payload, not the held config, so a stored config's values can
    // still be replaced by stored extras.
    if (payloadInfo.payload == null || payloadInfo.payload.values == null
      || payloadInfo.payload.values.isEmpty()) {
      applyExtras();
    }


    if (config != null && config.header != null) {
      try {
        // A null sections map throws here and the catch skips tokens and retention tracking. A
        // section without the token key maps to a null token.
        Map<String, Map<String, String>> sections =
                config.sections;
        Map<String, String> tokens = new HashMap<>();
        for (Map.Entry<String, Map<String, String>>
                item : sections.entrySet()){
          String eventName = item.getKey();
          Map<String, String> data = item.getValue();
          String token = data.get(
                  Keys.Strings.get("", ""));
          tokens.put(eventName, token);
        }
        // Retention and first-open tracking run only when at least one section exists.
        if (!tokens.isEmpty()) {
          AdjustEventTracker.setEventTokens(tokens);
          RetentionTracker retention = new RetentionTracker();
          retention.trackRetention();
          retention.trackFirstOpen();
        }
      } catch (Exception ignored) {}
    }


    if (config != null && config.header != null) {
      Map<String, Object> rawConfig = config.raw;
      if (rawConfig != null && !rawConfig.isEmpty()) {
        JSONObject json = new JSONObject(config.raw);
        ConfigManager.getInstance().saveConfig(json.toString());
      } else {
        Logger.log(logTag, Keys.Strings.get("", ""));
        // With no raw config, an empty extra string is written to preferences.
        ConfigManager.getInstance().saveExtra("");
      }
      if (config.media != null && config.media.json != null) {
        Sdk.reportEvent(config.media.json.toString());
      } else {
        Logger.log(logTag, Keys.Strings.get("", ""));
      }
      if (config.detail != null && config.detail.json != null) {
        Sdk.clearTag(config.detail.json.toString());
      } else {
        Logger.log(logTag, Keys.Strings.get("", ""));
      }

    } else {
      Logger.log(logTag, Keys.Strings.get("", ""));
    }
  }

  /**
   * A key mapped to null throws in toString and yields ""; a missing key is logged and also yields
   * "".
   */
  public String getString(String key) {
    ConfigPayload config = getConfig();

    Map<String, Object> values = config != null ? config.values : null;

    if (values != null && values.containsKey(key)) {
      try {
        return values.get(key).toString();
      } catch (Exception ignored) {
        return "";
      }
    }
    Logger.log(logTag, Keys.Strings.get("", "") + key);
    return "";
  }

  /**
   * Returns the stored JSON re-serialized by JSONObject, or null when it is empty or not a JSON
   * object.
   */
  private String readStoredJson() {
    String json = AppLauncher.read(Keys.Strings.get("",
            ""));
    if (!TextUtils.isEmpty(json)) {
      try {
        return new JSONObject(json).toString();
      } catch (Exception ignored) {}
    }
    return null;
  }

  public void storeConfigJson(JSONObject json) {
    try {
      // A null or empty object writes nothing, so earlier stored data is kept.
      if (json != null && json.length() > 0) {
        String jsonData = json.toString();
        if (!TextUtils.isEmpty(jsonData)) {
          AppLauncher.write(Keys.Strings.get("",
                  ""), jsonData);
        }
      }
    } catch (Exception ignored) {}
  }

  public ConfigPayload getConfig() {

    // A failed load leaves config null, so the next call tries storage again.
    if (config == null) {
      config = parseStoredConfig();
    }
    return config;
  }

  public boolean getBoolean(String key) {
    return getBoolean(key, false);
  }

  /**
   * "TRUE" or "false" parse case-insensitively. Otherwise the numeric fallback counts only 1 as
   * true, so "1" and "1.0" give true while "0" gives defaultValue rather than false.
   */
  public boolean getBoolean(String key, boolean defaultValue) {
    ConfigPayload config = getConfig();
    Map<String, Object> values = config != null ? config.values : null;
    if (values != null && values.containsKey(key)) {
      String value = values.get(key).toString();
      try {
        if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
          throw new IllegalArgumentException(value);
        return Boolean.parseBoolean(value);
      } catch (Exception ignored) {
        // Numeric fallback: 1 counts as true
        try {
          double number = Double.parseDouble(value);
          if (number == 1.0) return true;
          return defaultValue;
        } catch (Exception ignoredNumber) {
          return defaultValue;
        }
      }
    }
    Logger.log(logTag, Keys.Strings.get("", "")
      + key);
    return defaultValue;
  }

  /**
   * For example "2.5" gives 2.5f, while "abc" gives defaultValue.
   */
  public float getFloat(String key, float defaultValue) {
    ConfigPayload config = getConfig();
    Map<String, Object> values = config != null ? config.values : null;
    if (values != null && values.containsKey(key)) {
      String value = values.get(key).toString();
      try {
        return Float.parseFloat(value);
      } catch (Exception ignored) {
        return defaultValue;
      }
    }
    Logger.log(logTag, Keys.Strings.get("", "") + key);
    return defaultValue;
  }

}
