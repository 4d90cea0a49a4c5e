/*
 * Collects what a user did with one notification, namely ids, open time, time on card, free-form
 * labels and analytics events, and serializes it with toJson. The setters overwrite fields, while
 * the label map and event list start empty and change only through putLabel and addEvent.
 */
package com.google.android.apps.scout.content;

import analytics.EventParams;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds user interaction data for a {@link Notification}.
 */
public final class Interaction {
  private String interactionId;
  private String contentId;
  private Long openedTime;
  private Long timeOnCard;
  private Map<String, Object> labels = Maps.newHashMap();
  private List<EventParams> events = Lists.newArrayList();

  public String getInteractionId() {
    return interactionId;
  }

  public void addEvent(EventParams event) {
    events.add(event);
  }

  public void setOpenedTime(Long openedTime) {
    this.openedTime = openedTime;
  }

  public void setInteractionId(String interactionId) {
    this.interactionId = interactionId;
  }

  /**
   * A null value deletes the label instead of storing null, so the map never holds null values.
   */
  public void putLabel(String key, Object value) {
    if (value == null) {
      labels.remove(key);
    } else {
      this.labels.put(key, value);
    }
  }

  public String getContentId() {
    return contentId;
  }

  public void setTimeOnCard(Long timeOnCard) {
    this.timeOnCard = timeOnCard;
  }

  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("id", interactionId);
    json.put("contentId", contentId);
    // putOpt skips null values, so openedTime and timeOnCard appear in the JSON only once they
    // have been set.
    json.putOpt("openedTime", openedTime);
    json.putOpt("timeOnCard", timeOnCard);
    json.put("labels", new JSONObject(labels));

    JSONArray eventsJson = new JSONArray();
    // Events are emitted in the order they were added, each converted by its own toJson.
    for (EventParams event : events) {
      eventsJson.put(event.toJson());
    }
    json.put("events", eventsJson);
    return json;
  }

  public String toJsonString() throws JSONException {
    return toJson().toString();
  }
}
