package com.google.android.apps.scout.util;

import org.json.JSONArray;

/**
 * Callback that receives a JSONArray result.
 */
public interface JsonArrayCallback {
    /**
     * Receives the array as delivered; onEmpty is the separate path that carries no data.
     */
    void onResult(JSONArray result);
    void onEmpty();
}
