/*
 * Holds a feed's metadata and converts it between server JSON (fromJson, toJson) and
 * content-provider rows (fromContentValues, toContentValues). Both readers overwrite only the
 * fields whose key is present, so a Feed can be layered from several sources, while toJson sends
 * back only id and vote. localizeName replaces the name with a string resource from
 * FeedCategoryMap when the default language is not English. Instances sort through compareTo,
 * which delegates to compareByOrdering.
 */
package com.google.android.apps.scout.content;

import android.content.ContentValues;
import android.content.Context;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds feed meta-data.
 */
public final class Feed implements Comparable {
  /**
   * Built once when the class loads and shared by every Feed; it is looked up by feed id.
   */
  private static final Map<String, Integer> LOCALIZED_NAMES = new FeedCategoryMap();

  private String feedId;
  private String name;
  private String shortName;
  private int color;
  private String iconUrl;
  private boolean selectable;
  /**
   * Starts as the empty string rather than null, so toContentValues writes CATEGORY even for a
   * feed that was never populated.
   */
  private String category = "";
  private int vote;
  private long updated;
  private String description;
  private String ordering;
  private String url;
  private boolean isNew;
  private String attribution;
  private String bumperUrl;
  private boolean unsubscribedByDefault;
  /**
   * Boxed so that an absent interval stays null and is left out of toContentValues, whereas the
   * primitive fields are always written.
   */
  private Integer pingIntervalSeconds;
  private String lang;

  public Feed() {}

  /**
   * Constructs a feed object from json. Convenience wrapper around fromJson.
   *
   * @param json The json object.
   * @throws JSONException
   */
  public Feed(JSONObject json) throws JSONException {
    fromJson(json);
  }

  /**
   * Returns the stored integer, or null when getAsInteger yields none. A NullPointerException from
   * that call is swallowed and also yields null, so the caller keeps its current value.
   */
  private Integer getIntegerValue(ContentValues values, String key) {
    Integer value = null;
    try {
      value = values.getAsInteger(key);
    } catch (NullPointerException npe) {
      // Invalid int.
    }

    return value;
  }

  /**
   * Any stored integer above zero counts as true, so 1 gives true and 0 or -1 give false. A
   * missing key or a null value returns defaultValue unchanged.
   */
  private boolean getBooleanValue(ContentValues values, String key, boolean defaultValue) {
    if (values.containsKey(key)) {
      Integer value = values.getAsInteger(key);
      if (value != null) {
        defaultValue = (value > 0);
      }
    }

    return defaultValue;
  }

  /**
   * Returns 0 whenever either ordering is null, so a feed without an ordering compares equal to
   * every other feed. Otherwise the strings compare lexicographically, so "10" sorts before "9".
   */
  public int compareByOrdering(Feed other) {
    return (ordering == null || other.ordering == null) ? 0 : ordering.compareTo(other.ordering);
  }

  /**
   * Converts this feed to the JSON format sent to the server in requests.
   *
   * @return The converted json.
   * @throws JSONException
   */
  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();

    json.put("id", feedId);
    json.put("vote", vote);

    return json;
  }

  /**
   * Populates this feed from a content values object.
   *
   * @param values The set of content values to use.
   */
  protected void fromContentValues(ContentValues values) {
    // Each field changes only when its key is present, so a partial row leaves the other fields as
    // they were. The two exceptions are selectable and unsubscribedByDefault, which are always
    // reassigned and fall back to true and false respectively.
    if (values.containsKey("ID")) {
      this.feedId = values.getAsString("ID");
    }
    if (values.containsKey("NAME")) {
      this.name = values.getAsString("NAME");
    }
    if (values.containsKey("SHORT_NAME")) {
      this.shortName = values.getAsString("SHORT_NAME");
    }
    // COLOR is read through getIntegerValue rather than a containsKey check, so an unreadable
    // colour keeps the previous value instead of throwing.
    Integer color = getIntegerValue(values, "COLOR");
    if (color != null) {
      this.color = color;
    }
    if (values.containsKey("ICON_URL")) {
      this.iconUrl = values.getAsString("ICON_URL");
    }
    this.selectable = getBooleanValue(values, "IS_SELECTABLE", true);
    if (values.containsKey("CATEGORY")) {
      this.category = values.getAsString("CATEGORY");
    }
    if (values.containsKey("UPDATED")) {
      this.updated = values.getAsLong("UPDATED");
    }
    if (values.containsKey("VOTE")) {
      this.vote = values.getAsInteger("VOTE");
    }
    if (values.containsKey("DESCRIPTION")) {
      this.description = values.getAsString("DESCRIPTION");
    }
    if (values.containsKey("ORDERING")) {
      this.ordering = values.getAsString("ORDERING");
    }
    if (values.containsKey("URL")) {
      this.url = values.getAsString("URL");
    }
    if (values.containsKey("IS_NEW")) {
      // IS_NEW is read as a string and becomes true only when it equals "1" exactly; a null value
      // leaves isNew unchanged.
      if(values.getAsString("IS_NEW")!=null) {
        this.isNew = values.getAsString("IS_NEW").equals("1");
      }
    }
    if (values.containsKey("ATTRIBUTION")) {
      this.attribution = values.getAsString("ATTRIBUTION");
    }
    if (values.containsKey("BUMPER_URL")) {
      this.bumperUrl = values.getAsString("BUMPER_URL");
    }
    unsubscribedByDefault =
        getBooleanValue(values, "UNSUBSCRIBED_BY_DEFAULT", false);
    if (values.containsKey("PING_INTERVAL_SECONDS")) {
      this.pingIntervalSeconds = values.getAsInteger("PING_INTERVAL_SECONDS");
    }
    if (values.containsKey("LANG")) {
      this.lang = values.getAsString("LANG");
    }
  }

  /**
   * Localizes the name of a feed for non-English languages. Does nothing if the language is
   * English. It will look up an id to name mapping to support it.
   *
   * @param context A context.
   */
  public void localizeName(Context context) {
    String language = Locale.getDefault().getLanguage().toLowerCase();
    // Any language other than en, such as fr, triggers the lookup. Feeds whose id has no entry in
    // the map keep their current name.
    if (!language.equals("en")) {
      Integer stringId = LOCALIZED_NAMES.get(feedId);
      if (stringId != null) {
        name = context.getString(stringId);
      }
    }
  }

  /**
   * Populates this feed from the JSON format sent by the server in replies.
   *
   * @param json The JSON object to parse.
   * @throws JSONException
   */
  protected void fromJson(JSONObject json) throws JSONException {
    // Follows the same present-key rule as fromContentValues. getString, getInt and getBoolean
    // throw JSONException for a value they cannot convert, which aborts the method with the
    // earlier fields already set.
    if (json.has("id")) {
      this.feedId = json.getString("id");
    }
    if (json.has("name")) {
      this.name = json.getString("name");
    }
    if (json.has("shortName")) {
      this.shortName = json.getString("shortName");
    }
    if (json.has("color")) {
      this.color = json.getInt("color");
    }
    if (json.has("iconUrl")) {
      this.iconUrl = json.getString("iconUrl");
    }
    if (json.has("isSelectable")) {
      this.selectable = json.getBoolean("isSelectable");
    }
    if (json.has("category")) {
      this.category = json.getString("category");
    }
    if (json.has("vote")) {
      this.vote = json.getInt("vote");
    }
    if (json.has("description")) {
      this.description = json.getString("description");
    }
    if (json.has("ordering")) {
      this.ordering = json.getString("ordering");
    }
    if (json.has("url")) {
      this.url = json.getString("url");
    }
    if (json.has("attribution")) {
      this.attribution = json.getString("attribution");
    }
    if (json.has("bumperUrl")) {
      this.bumperUrl = json.getString("bumperUrl");
    }
    // Unlike fromContentValues, a missing key here sets the flag to true rather than false.
    if (json.has("unsubscribedByDefault")) {
      this.unsubscribedByDefault = json.getBoolean("unsubscribedByDefault");
    } else {
      this.unsubscribedByDefault = true;
    }
    if (json.has("pingIntervalSeconds")) {
      this.pingIntervalSeconds = json.getInt("pingIntervalSeconds");
    }
    if (json.has("lang")) {
      this.lang = json.getString("lang");
    }
  }

  /**
   * Converts the content of this feed to a set of values for use in content providers.
   *
   * @return The converted values.
   */
  public ContentValues toContentValues() {
    // Nullable reference fields are written only when set, but COLOR, IS_SELECTABLE, UPDATED,
    // VOTE, IS_NEW and UNSUBSCRIBED_BY_DEFAULT are always written. With the non-null default
    // category, a fresh Feed still yields seven keys, holding zeros, false and "".
    ContentValues values = new ContentValues();
    if (feedId != null) {
      values.put("ID", feedId);
    }
    if (name != null) {
      values.put("NAME", name);
    }
    if (shortName != null) {
      values.put("SHORT_NAME", shortName);
    }
    values.put("COLOR", this.color);
    if (iconUrl != null) {
      values.put("ICON_URL", iconUrl);
    }
    values.put("IS_SELECTABLE", this.selectable);
    if (category != null) {
      values.put("CATEGORY", category);
    }
    values.put("UPDATED", this.updated);
    values.put("VOTE", this.vote);
    if (description != null) {
      values.put("DESCRIPTION", description);
    }
    if (ordering != null) {
      values.put("ORDERING", ordering);
    }
    if (url != null) {
      values.put("URL", url);
    }
    values.put("IS_NEW", this.isNew);
    if (attribution != null) {
      values.put("ATTRIBUTION", attribution);
    }
    if (bumperUrl != null) {
      values.put("BUMPER_URL", bumperUrl);
    }
    values.put("UNSUBSCRIBED_BY_DEFAULT", this.unsubscribedByDefault);
    if (pingIntervalSeconds != null) {
      values.put("PING_INTERVAL_SECONDS", pingIntervalSeconds);
    }
    if (lang != null) {
      values.put("LANG", lang);
    }

    return values;
  }

  public String getFeedId() {
    return feedId;
  }

  @Override
  public int compareTo(Object o) {
    return compareByOrdering((Feed) o);
  }

  public String getName() {
    return name;
  }

  public int getColor() {
    return color;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public boolean isSelectable() {
    return selectable;
  }

  public String getCategory() {
    return category;
  }

  public int getVote() {
    return vote;
  }

  public String getAttribution() {
    return attribution;
  }

  public boolean isUnsubscribedByDefault() {
    return unsubscribedByDefault;
  }

  public Integer getPingIntervalSeconds() {
    return pingIntervalSeconds;
  }

  public String getLang() {
    return lang;
  }
}
