package com.google.android.apps.scout.util;

import org.json.JSONObject;

/**
 * Callback that receives a JSONObject result.
 */
public interface JsonObjectCallback {
    /**
     * Same shape as JsonArrayCallback, with a JSONObject in place of the array.
     */
    void onResult(JSONObject result);
    void onEmpty();
}
