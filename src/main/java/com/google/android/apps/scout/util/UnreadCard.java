/*
 * Holds a card's id and title for the unread list, converting to and from a JSON object with "id"
 * and "title" keys. Keys missing from the JSON read back as empty strings.
 */
package com.google.android.apps.scout.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Id and title of a card stored as unread.
 */
public final class UnreadCard {

    private String id;
    private String title;

    public UnreadCard(String id, String title) {
        this.id = id;
        this.title = title;
    }

    UnreadCard(JSONObject json) {
        id = json.optString("id", "");
        title = json.optString("title", "");
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("title", title);
        return json;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

}
