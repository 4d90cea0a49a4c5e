/*
 * Holds the knobs configuration as a JSONObject, kept in the private "knobs" SharedPreferences
 * under the key "json". getKnobs loads it lazily and caches it, falling back to ConfigDefaults
 * when nothing is stored or parsing fails. update merges defaults into the new object, stores it,
 * replaces the cache and broadcasts KNOBS_CHANGED.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import analytics.ConfigDefaults;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class for retrieving knobs data.
 */
public class KnobsStore {
  private SharedPreferences prefs;

  /**
   * Cache filled by the first getKnobs call and replaced by update. It is never reloaded from
   * preferences afterwards.
   */
  private JSONObject knobs;

  public KnobsStore(Context context) {
    prefs = context.getSharedPreferences("knobs",
        Context.MODE_PRIVATE);
  }

  public int getIntProperty(String key) {
    JSONObject body = getKnobs();
    JSONObject properties = body.optJSONObject("properties");
    // A missing properties object gives 0, and optInt also gives 0 for a missing or non-numeric
    // key.
    return properties != null ? properties.optInt(key) : 0;
  }

  public JSONObject getKnobs() {
    if (knobs == null) {
      String json = prefs.getString("json", "");
      // Both an empty stored string and a parse failure fall back to the default config, and that
      // fallback stays cached.
      if (json.isEmpty()) {
        knobs = ConfigDefaults.defaultConfig();
      } else {
        try {
          knobs = new JSONObject(json);
        } catch (JSONException e) {
          DebugLog.warnWithThrowable("Failed to parse knobs JSON string", e);
          knobs = ConfigDefaults.defaultConfig();
        }
      }
    }
    return knobs;
  }

  public void update(Context context, JSONObject knobs) {
    try {
      // Merge the default config into the new knobs.
      ConfigDefaults.mergeInto(knobs, ConfigDefaults.defaultConfig());

      // commit writes synchronously, so preferences are updated before the cache changes and
      // before listeners hear the broadcast. On JSONException neither the cache is replaced nor
      // the broadcast sent.
      prefs.edit().putString("json", knobs.toString()).commit();
      this.knobs = knobs;

      Intent intent = new Intent();
      intent.setAction("com.google.android.apps.scout.KNOBS_CHANGED");
      context.sendBroadcast(intent);
    } catch (JSONException e) {
      DebugLog.warnWithThrowable("Failed to update knobs", e);
    }
  }
}
