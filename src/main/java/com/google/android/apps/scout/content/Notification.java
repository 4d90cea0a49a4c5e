/*
 * Holds one notification as a mutable record and converts it between three forms: JSON objects
 * (readJson, toJson, toPartialJson), database-style ContentValues rows (readContentValues,
 * toContentValues, contentValuesFromJson), and typed getters and setters. Both readers change only
 * the fields whose key is present, so calling them again on the same object merges new data over
 * old rather than resetting it. Coordinates are kept in degrees in memory but as rounded integer
 * millionths in rows, and the cell id is derived from them once both readers have parsed the
 * coordinates. The nested Media class is one attached media item; it is written as JSON objects
 * both inside the row's PHOTOS column and in the JSON media array, and it can be passed through a
 * Parcel.
 */
package com.google.android.apps.scout.content;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

import analytics.MediaType;
import app.location.LocationWrapper;
import com.google.android.apps.scout.util.ContentValuesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Describes a notification.
 */
public final class Notification {

    /**
     * Boxed fields such as Double, Integer, Long and Boolean stay null when the source leaves them
     * out, and the writers skip them. Primitive fields default to 0 or false, and toContentValues
     * writes them every time.
     */
    private String attribution;
    private Double averageStarRating;
    private String bumperUrl;
    private Boolean disabled;
    /**
     * Kept apart from disabled: disabled is a nullable Boolean that isDisabled reads as false when
     * null, while this one is a plain boolean that is always written to rows.
     */
    private boolean disabledTooManyProblems;
    private String description;
    private long expires;
    private int flags;
    private String feed;
    private String iconUrl;
    private String id;
    private long imageViewed;
    private boolean isPendingDelete;
    private Double latitude;
    private Double longitude;
    private long mapViewed;
    private long modified;
    /**
     * Filled from the JSON media array or from the PHOTOS column; null when neither source had
     * any.
     */
    private Media[] media;
    private Integer numStarRatings;
    private Double predictedStarRating;
    private int problemId;
    private String problemText;
    private Long published;
    private int rating;
    private long read;
    private long requested;
    private long saved;
    private Integer selectedImage;
    private long shared;
    private long shown;
    private String soundUrl;
    private Integer starRating;
    private long starts;
    private String title;
    private long translated;
    private long unlocked;
    private long updated;
    /**
     * Stored in rows as one newline-joined string, so an entry must not contain a newline if it is
     * to read back as a single element.
     */
    private String[] userImages;
    private Double score;
    private Integer totalSaved;
    private Integer totalRead;
    private String lang;
    private String label;

    /**
     * Of these four, only accuracy and radius are written back by toContentValues; changed is read
     * from rows only, and weight is set only through setWeight, since no shown reader or writer
     * handles it.
     */
    private Integer accuracy;
    private Integer radius;
    private Long changed;
    private float weight;
    // computed from latitude/longitude when not stored
    private Long s2CellId;

    /** Builds a notification from JSON. */
    public Notification(JSONObject json) throws JSONException {
        // Every key missing from json leaves its field at the Java default (null, 0 or false),
        // apart from the cell id, which readJson always assigns.
        readJson(json);
    }

    public Notification() {
    }

    /** Builds a notification from content values. */
    public static Notification fromContentValues(ContentValues values) {
        Notification entry = new Notification();
        // Starts from an empty object, so any column missing from values keeps its default.
        entry.readContentValues(values);
        return entry;
    }

    /**
     * Builds a row holding only the id and the shared aggregate fields of a JSON notification;
     * keys absent from json are left out of the map rather than written as null.
     */
    public static ContentValues contentValuesFromJson(JSONObject json) throws JSONException {
        ContentValues values = new ContentValues();

        if (json.has("id")) {
            values.put("ID", json.getString("id"));
        }
        if (json.has("averageStarRating")) {
            values.put("AVERAGE_STAR_RATING", json.getDouble("averageStarRating"));
        }
        if (json.has("numStarRatings")) {
            values.put("NUM_STAR_RATINGS", json.getInt("numStarRatings"));
        }
        if (json.has("score")) {
            // Score, totalSaved and totalRead are put as strings here, while toContentValues puts
            // them as numbers.
            values.put("SCORE", json.getString("score"));
        }
        if (json.has("totalSaved")) {
            values.put("TOTAL_SAVED", json.getString("totalSaved"));
        }
        if (json.has("totalRead")) {
            values.put("TOTAL_READ", json.getString("totalRead"));
        }
        if (json.has("disabledTooManyProblems")) {
            // Encoded as 1 or 0, matching readContentValues, which treats only the string "1" as
            // true.
            values.put("DISABLED_TOO_MANY_PROBLEMS",
                    json.getBoolean("disabledTooManyProblems") ? 1 : 0);
        }
        if (json.has("predictedStarRating")) {
            values.put("PREDICTED_STAR_RATING",
                    json.getDouble("predictedStarRating"));
        }

        return values;
    }

    /** Returns whether the star rating is at least 3. */
    public boolean hasHighStarRating() {
        // Null means no rating, so it is false; 3, 4 and 5 give true.
        // setStarRatingFromBoolean(true) stores 5, so it then returns true, and false stores 0,
        // which returns false.
        return starRating != null && starRating >= 3;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDisabled() {
        // An unset flag reads as not disabled.
        return disabled == null ? false : disabled;
    }

    public String getLang() {
        return lang;
    }

    /** Converts the notification to content values. */
    public ContentValues toContentValues(Context context) {
        // Nullable fields are added only when set, while primitive counters and timestamps are
        // always added, so a row built here overwrites those columns even when they are 0.
        ContentValues values = new ContentValues();
        if (accuracy != null) {
            values.put("ACCURACY", accuracy);
        }
        if (attribution != null) {
            values.put("ATTRIBUTION", attribution);
        }
        if (averageStarRating != null) {
            values.put("AVERAGE_STAR_RATING", averageStarRating);
        }
        if (bumperUrl != null) {
            values.put("BUMPER_URL", bumperUrl);
        }
        // Put as a Boolean here, while contentValuesFromJson puts the same column as 1 or 0.
        values.put("DISABLED_TOO_MANY_PROBLEMS", disabledTooManyProblems);
        if (feed != null) {
            values.put("FEED", feed);
        }
        if (description != null) {
            values.put("DESCRIPTION", description);
        }
        values.put("EXPIRES", expires);
        values.put("FLAGS", flags);
        if (iconUrl != null) {
            values.put("ICON_URL", iconUrl);
        }
        if (id != null) {
            values.put("ID", id);
        }
        values.put("IMAGE_VIEWED", imageViewed);
        values.put("IS_PENDING_DELETE", isPendingDelete);
        if (latitude != null) {
            // convert degrees to E6
            values.put("LATITUDE_E6",
                    Math.round(latitude * 1E06));
        }
        if (longitude != null) {
            values.put("LONGITUDE_E6",
                    Math.round(longitude * 1E06));
        }
        values.put("MAP_VIEWED", mapViewed);
        values.put("MODIFIED", modified);
        if (media != null && media.length > 0) {
            JSONArray json = new JSONArray();
            for (Media item : media) {
                // A media item whose toJson throws is left out and the rest are still stored, so
                // the PHOTOS array may hold fewer entries than media.
                try {
                    json.put(item.toJson());
                } catch (JSONException e) {
                }
            }
            // A null or empty media array writes no PHOTOS key at all, so an existing column value
            // is not cleared.
            values.put("PHOTOS", json.toString());
        }
        if (numStarRatings != null) {
            values.put("NUM_STAR_RATINGS", numStarRatings);
        }
        if (predictedStarRating != null) {
            values.put("PREDICTED_STAR_RATING", predictedStarRating);
        }
        values.put("PROBLEM_ID", problemId);
        if (problemText != null) {
            values.put("PROBLEM_TEXT", problemText);
        }
        if (published != null) {
            values.put("PUBLISHED", published);
        }
        if (radius != null) {
            values.put("RADIUS", radius);
        }
        values.put("RATING", rating);
        values.put("READ", read);
        values.put("REQUESTED", requested);
        values.put("SAVED", saved);
        if (selectedImage != null) {
            values.put("SELECTED_IMAGE", selectedImage);
        }
        values.put("SHARED", shared);
        values.put("SHOWN", shown);
        if (soundUrl != null) {
            values.put("SOUND_URL", soundUrl);
        }
        if (starRating != null) {
            values.put("STAR_RATING", starRating);
        }
        values.put("STARTS", starts);
        if (title != null) {
            values.put("TITLE", title);
        }
        values.put("TRANSLATED", translated);
        values.put("UNLOCKED", unlocked);
        values.put("UPDATED", updated);
        if (userImages != null && userImages.length > 0) {
            values.put("USER_IMAGES",
                    TextUtils.join("\n", Arrays.asList(userImages)));
        }
        if (s2CellId != null) {
            values.put("S2_CELLID", s2CellId);
        }
        if (score != null) {
            values.put("SCORE", score);
        }
        if (totalRead != null) {
            values.put("TOTAL_READ", totalRead);
        }
        if (totalSaved != null) {
            values.put("TOTAL_SAVED", totalSaved);
        }
        if (lang != null) {
            values.put("LANG", lang);
        }
        if (label != null) {
            values.put("LABEL", label);
        }

        return values;
    }

    /** Generates partial JSON from notification. */
    public JSONObject toPartialJson() throws JSONException {
        // Holds only the identity and per-user state fields; toJson starts from this object and
        // adds the content fields.
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null id, label or problemText is
        // left out instead of written as JSON null.
        json.put("id", id);
        json.put("imageViewed", imageViewed);
        json.put("isPendingDelete", isPendingDelete);
        json.put("label", label);
        json.put("mapViewed", mapViewed);
        json.put("problemId", problemId);
        json.put("problemText", problemText);
        json.put("rating", rating);
        json.put("read", read);
        json.put("saved", saved);
        json.put("shared", shared);
        json.put("shown", shown);
        json.putOpt("starRating", starRating); // only if non-NULL
        json.put("translated", translated);
        json.put("unlocked", unlocked);
        return json;
    }

    /** Sets the relative weight of the notification. */
    public void setWeight(float weight) {
        this.weight = weight;
    }

    /** Sets problem ID. */
    public void setProblemId(int problemId) {
        this.problemId = problemId;
    }

    public void setImageViewed(long imageViewed) {
        this.imageViewed = imageViewed;
    }

    /** Copies user state from the notification passed in. */
    public void copyStatusFrom(Notification n) {
        // Copies only saved, shown, imageViewed, mapViewed, problemId, problemText, rating, shared
        // and starRating; read, translated, unlocked, label and isPendingDelete keep this object's
        // own values.
        saved = n.getSaved();
        shown = n.getShown();
        imageViewed = n.getImageViewed();
        mapViewed = n.getMapViewed();
        problemId = n.getProblemId();
        problemText = n.getProblemText();
        rating = n.getRating();
        shared = n.getShared();
        // A null starRating on n clears this object's rating as well.
        starRating = n.getStarRating();
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Overwrites only the fields whose key is present, so the same object can take a full JSON and
     * later a partial one.
     */
    public void readJson(JSONObject json) throws JSONException {
        if (json.has("attribution")) {
            this.attribution = json.getString("attribution");
        }
        if (json.has("averageStarRating")) {
            this.averageStarRating = json.getDouble("averageStarRating");
        }
        if (json.has("bumperUrl")) {
            this.bumperUrl = json.getString("bumperUrl");
        }
        if (json.has("disabled")) {
            this.disabled = json.getBoolean("disabled");
        }
        if (json.has("disabledTooManyProblems")) {
            this.disabledTooManyProblems = json.getBoolean("disabledTooManyProblems");
        }
        if (json.has("description")) {
            this.description = json.getString("description");
        }
        if (json.has("feed")) {
            this.feed = json.getString("feed");
        }
        if (json.has("expires")) {
            this.expires = json.getLong("expires");
        }
        if (json.has("flags")) {
            this.flags = json.getInt("flags");
        }
        if (json.has("iconUrl")) {
            this.iconUrl = json.getString("iconUrl");
        }
        if (json.has("id")) {
            this.id = json.getString("id");
        }
        if (json.has("imageViewed")) {
            this.imageViewed = json.getLong("imageViewed");
        }
        if (json.has("isPendingDelete")) {
            this.isPendingDelete = json.getBoolean("isPendingDelete");
        }
        if (json.has("latitude")) {
            this.latitude = json.getDouble("latitude");
        }
        if (json.has("longitude")) {
            this.longitude = json.getDouble("longitude");
        }
        if (json.has("mapViewed")) {
            this.mapViewed = json.getLong("mapViewed");
        }
        if (json.has("modified")) {
            this.modified = json.getLong("modified");
        }
        if (json.has("media")) {
            JSONArray mediaArray = json.getJSONArray("media");
            // The previous media array is replaced, not appended to; an empty JSON array gives a
            // zero-length array.
            media = new Media[mediaArray.length()];
            for (int i = 0; i < mediaArray.length(); i++) {
                JSONObject mediaJson = mediaArray.getJSONObject(i);
                // A non-object element makes getJSONObject throw, which leaves the method with
                // media partly filled and the later fields unread.
                media[i] = new Media(mediaJson);
            }
        }
        if (json.has("numStarRatings")) {
            this.numStarRatings = json.getInt("numStarRatings");
        }
        if (json.has("predictedStarRating")) {
            this.predictedStarRating = json.getDouble("predictedStarRating");
        }
        if (json.has("problemId")) {
            this.problemId = json.getInt("problemId");
        }
        if (json.has("problemText")) {
            this.problemText = json.getString("problemText");
        }
        if (json.has("published")) {
            this.published = json.getLong("published");
        }
        if (json.has("rating")) {
            this.rating = json.getInt("rating");
        }
        if (json.has("read")) {
            this.read = json.getLong("read");
        }
        if (json.has("requested")) {
            this.requested = json.getLong("requested");
        }
        if (json.has("saved")) {
            this.saved = json.getLong("saved");
        }
        if (json.has("selectedImage")) {
            this.selectedImage = json.getInt("selectedImage");
        }
        if (json.has("shared")) {
            this.shared = json.getLong("shared");
        }
        if (json.has("shown")) {
            this.shown = json.getLong("shown");
        }
        if (json.has("soundUrl")) {
            this.soundUrl = json.getString("soundUrl");
        }
        if (json.has("starRating")) {
            this.starRating = json.getInt("starRating");
        }
        if (json.has("title")) {
            this.title = json.getString("title");
        }
        if (json.has("translated")) {
            this.translated = json.getLong("translated");
        }
        if (json.has("unlocked")) {
            this.unlocked = json.getLong("unlocked");
        }
        if (json.has("updated")) {
            this.updated = json.getLong("updated");
        }
        if (json.has("userImages")) {
            JSONArray userImagesArray = json.getJSONArray("userImages");
            userImages = new String[userImagesArray.length()];
            for (int i = 0; i < userImagesArray.length(); i++) {
                userImages[i] = userImagesArray.getString(i);
            }
        }
        // Runs after latitude and longitude are parsed and checks the fields rather than this
        // json, so coordinates from an earlier read still count. Without both it sets ZERO_ID,
        // replacing any earlier cell id.
        if (latitude != null && longitude != null) {
            this.s2CellId = GeoCellUtil.cellIdAt(latitude, longitude);
        } else {
            this.s2CellId = GeoCellUtil.ZERO_ID;
        }
        if (json.has("score")) {
            this.score = json.getDouble("score");
        }
        if (json.has("totalSaved")) {
            this.totalSaved = json.getInt("totalSaved");
        }
        if (json.has("totalRead")) {
            this.totalRead = json.getInt("totalRead");
        }
        if (json.has("lang")) {
            this.lang = json.getString("lang");
        }
        if (json.has("label")) {
            this.label = json.getString("label");
        }
    }

    /**
     * Sets star rating based on a boolean.
     */
    public void setStarRatingFromBoolean(boolean checked) {
        // Maps a checkbox to the ends of the range: 5 when checked, 0 otherwise.
        this.starRating = checked ? 5 : 0;
    }

    public void setMedia(Media[] media) {
        this.media = media;
    }

    /** Generates JSON from notification. */
    public JSONObject toJson() throws JSONException {
        // Starts from toPartialJson; isPendingDelete, label and starRating are put again below
        // with the same values, so the result is unchanged.
        JSONObject json = toPartialJson();
        json.put("attribution", attribution);
        json.put("description", description);
        json.put("disabled", disabled);
        json.put("disabledTooManyProblems", disabledTooManyProblems);
        json.put("feed", feed);
        json.put("isPendingDelete", isPendingDelete);
        json.put("label", label);
        json.put("lang", lang);
        // A null latitude or longitude removes the key, because put with null removes it.
        json.put("latitude", latitude);
        json.put("longitude", longitude);
        json.put("modified", modified);
        if (media != null && media.length > 0) {
            JSONArray mediaJson = new JSONArray();
            for (Media item : media) {
                // Unlike toContentValues, a failing media item here stops the whole call with a
                // JSONException.
                mediaJson.put(item.toJson());
            }
            json.put("media", mediaJson);
        }
        // putOpt adds nothing for null, so these optional values appear only when set.
        json.putOpt("predictedStarRating", predictedStarRating);
        json.putOpt("published", published);
        // A null selectedImage or soundUrl removes its key in the same way.
        json.put("selectedImage", selectedImage);
        json.put("soundUrl", soundUrl);
        json.putOpt("starRating", starRating); // only if non-NULL
        json.put("title", title);
        if (userImages != null && userImages.length > 0) {
            JSONArray userImagesJson = new JSONArray();
            for (String userImage : userImages) {
                // Null entries are dropped, so the JSON array can be shorter than userImages.
                if (userImage != null) {
                    userImagesJson.put(userImage);
                }
            }
            json.put("userImages", userImagesJson);
        }
        return json;
    }

    /** Sets time the notification was modified. */
    public void setModified(long modified) {
        this.modified = modified;
    }

    /**
     * Overwrites only fields whose column key is present, so a row that carries some columns
     * updates just those fields.
     */
    public void readContentValues(ContentValues values) {
        if (values.containsKey("ACCURACY")) {
            accuracy = ContentValuesHelper.getInteger(values, "ACCURACY");
        }
        if (values.containsKey("AVERAGE_STAR_RATING")) {
            averageStarRating = ContentValuesHelper.getDouble(values, "AVERAGE_STAR_RATING");
        }
        if (values.containsKey("ATTRIBUTION")) {
            attribution = ContentValuesHelper.getString(values, "ATTRIBUTION");
        }
        if (values.containsKey("BUMPER_URL")) {
            bumperUrl = ContentValuesHelper.getString(values, "BUMPER_URL");
        }
        if (values.containsKey("FEED")) {
            feed = ContentValuesHelper.getString(values, "FEED");
        }
        if (values.containsKey("DESCRIPTION")) {
            description = ContentValuesHelper.getString(values, "DESCRIPTION");
        }
        if (values.containsKey("EXPIRES")) {
            expires = ContentValuesHelper.getLong(values, "EXPIRES");
        }
        if (values.containsKey("FLAGS")) {
            flags = ContentValuesHelper.getInteger(values, "FLAGS", 0);
        }
        if (values.containsKey("ICON_URL")) {
            iconUrl = ContentValuesHelper.getString(values, "ICON_URL");
        }
        if (values.containsKey("ID")) {
            id = ContentValuesHelper.getString(values, "ID");
        }
        if (values.containsKey("IMAGE_VIEWED")) {
            imageViewed = ContentValuesHelper.getLong(values, "IMAGE_VIEWED");
        }
        if (values.containsKey("IS_PENDING_DELETE")) {
            // Treats only the string "1" as true; any other string, such as "0" or "true", gives
            // false.
            isPendingDelete = values.getAsString("IS_PENDING_DELETE").equals("1");
        }
        if (values.containsKey("LATITUDE_E6")) {
            // A column that is present but null leaves latitude unchanged instead of clearing it.
            if (ContentValuesHelper.getInteger(values, "LATITUDE_E6") != null) {
                // convert E6 to degrees
                latitude = ContentValuesHelper.getInteger(values, "LATITUDE_E6")
                        / 1E06;
            }
        }
        if (values.containsKey("LONGITUDE_E6")) {
            if (ContentValuesHelper.getInteger(values, "LONGITUDE_E6") != null) {
                // convert E6 to degrees
                longitude = ContentValuesHelper.getInteger(values, "LONGITUDE_E6")
                        / 1E06;
            }
        }
        if (values.containsKey("MAP_VIEWED")) {
            mapViewed = ContentValuesHelper.getLong(values, "MAP_VIEWED");
        }
        if (values.containsKey("MODIFIED")) {
            modified = ContentValuesHelper.getLong(values, "MODIFIED");
        }
        if (values.containsKey("PHOTOS")) {
            String json = ContentValuesHelper.getString(values, "PHOTOS");
            // An empty or null string leaves media as it was.
            if (!TextUtils.isEmpty(json)) {
                try {
                    // Rows normally hold a JSON array of media objects, as toContentValues writes
                    // them.
                    JSONArray mediaArray = new JSONArray(new JSONTokener(json));
                    media = new Media[mediaArray.length()];
                    for (int i = 0; i < mediaArray.length(); i++) {
                        media[i] = new Media(mediaArray.getJSONObject(i));
                    }
                } catch (JSONException ex) {
                    // older rows store newline-separated photo URLs
                    String[] photos = json.split("\n");
                    media = new Media[photos.length];
                    for (int i = 0; i < photos.length; i++) {
                        media[i] = new Media();
                        media[i].setUrl(photos[i]);
                    }
                }
            }
        }
        if (values.containsKey("NUM_STAR_RATINGS")) {
            numStarRatings = ContentValuesHelper.getInteger(values, "NUM_STAR_RATINGS");
        }
        if (values.containsKey("PREDICTED_STAR_RATING")) {
            predictedStarRating = ContentValuesHelper.getDouble(values, "PREDICTED_STAR_RATING");
        }
        if (values.containsKey("PROBLEM_ID")) {
            // Assigns only when the stored value is non-null, so a null column keeps the current
            // problemId.
            if (ContentValuesHelper.getInteger(values, "PROBLEM_ID") != null) {
                problemId = ContentValuesHelper.getInteger(values, "PROBLEM_ID", 0);
            }
        }
        if (values.containsKey("PROBLEM_TEXT")) {
            problemText = ContentValuesHelper.getString(values, "PROBLEM_TEXT");
        }
        if (values.containsKey("PUBLISHED")) {
            published = ContentValuesHelper.getLong(values, "PUBLISHED");
        }
        if (values.containsKey("RADIUS")) {
            radius = ContentValuesHelper.getInteger(values, "RADIUS");
        }
        if (values.containsKey("RATING")) {
            rating = ContentValuesHelper.getInteger(values, "RATING", 0);
        }
        if (values.containsKey("READ")) {
            // Defaults of 0 apply when the column is present but yields no value, so the counter
            // becomes 0 instead of keeping its old value.
            read = ContentValuesHelper.getLong(values, "READ", 0L);
        }
        if (values.containsKey("REQUESTED")) {
            requested = ContentValuesHelper.getLong(values, "REQUESTED", 0L);
        }
        if (values.containsKey("SAVED")) {
            saved = ContentValuesHelper.getLong(values, "SAVED", 0L);
        }
        if (values.containsKey("SELECTED_IMAGE")) {
            selectedImage = ContentValuesHelper.getInteger(values, "SELECTED_IMAGE");
        }
        if (values.containsKey("SHARED")) {
            shared = ContentValuesHelper.getLong(values, "SHARED", 0L);
        }
        if (values.containsKey("SHOWN")) {
            shown = ContentValuesHelper.getLong(values, "SHOWN", 0L);
        }
        if (values.containsKey("SOUND_URL")) {
            soundUrl = ContentValuesHelper.getString(values, "SOUND_URL");
        }
        if (values.containsKey("STAR_RATING")) {
            starRating = ContentValuesHelper.getInteger(values, "STAR_RATING");
        }
        if (values.containsKey("STARTS")) {
            starts = ContentValuesHelper.getLong(values, "STARTS", 0L);
        }
        if (values.containsKey("TITLE")) {
            title = ContentValuesHelper.getString(values, "TITLE");
        }
        if (values.containsKey("TRANSLATED")) {
            translated = ContentValuesHelper.getLong(values, "TRANSLATED", 0L);
        }
        if (values.containsKey("UNLOCKED")) {
            unlocked = ContentValuesHelper.getLong(values, "UNLOCKED", 0L);
        }
        if (values.containsKey("UPDATED")) {
            updated = ContentValuesHelper.getLong(values, "UPDATED", 0L);
        }
        if (values.containsKey("USER_IMAGES")) {
            String images = ContentValuesHelper.getString(values, "USER_IMAGES");
            if (!TextUtils.isEmpty(images)) {
                // Splits the string written by toContentValues back into entries.
                userImages = images.split("\n");
            }
        }
        if (values.containsKey("S2_CELLID")) {
            s2CellId = ContentValuesHelper.getLong(values, "S2_CELLID");
        }
        // A stored cell id takes priority; it is computed only when none was stored and both
        // coordinates are known, and otherwise stays null, unlike readJson, which falls back to
        // ZERO_ID.
        if (s2CellId == null) {
            if (latitude != null && longitude != null) {
                s2CellId = GeoCellUtil.cellIdAt(latitude, longitude);
            }
        }
        if (values.containsKey("CHANGED")) {
            changed = ContentValuesHelper.getLong(values, "CHANGED");
        }
        if (values.containsKey("DISABLED")) {
            // Uses the same "1" test as IS_PENDING_DELETE, so a present DISABLED column always
            // sets disabled to a non-null value.
            disabled = values.getAsString("DISABLED").equals("1");
        }
        if (values.containsKey("DISABLED_TOO_MANY_PROBLEMS")) {
            disabledTooManyProblems = values.getAsString(
                    "DISABLED_TOO_MANY_PROBLEMS").equals("1");
        }
        if (values.containsKey("SCORE")) {
            score = ContentValuesHelper.getDouble(values, "SCORE");
        }
        if (values.containsKey("TOTAL_READ")) {
            totalRead = ContentValuesHelper.getInteger(values, "TOTAL_READ");
        }
        if (values.containsKey("TOTAL_SAVED")) {
            totalSaved = ContentValuesHelper.getInteger(values, "TOTAL_SAVED");
        }
        if (values.containsKey("LANG")) {
            lang = ContentValuesHelper.getString(values, "LANG");
        }
        if (values.containsKey("LABEL")) {
            label = ContentValuesHelper.getString(values, "LABEL");
        }
    }

    /** Sets problem text. */
    public void setProblemText(String problemText) {
        this.problemText = problemText;
    }

    public void setRead(long read) {
        this.read = read;
    }

    /** Returns true if latitude and longitude are both non-null. */
    public boolean hasLocation() {
        // Both coordinates must be set; a single one does not count as a location.
        return latitude != null && longitude != null;
    }

    /** Return candidate location from notification. */
    public LocationWrapper getLocation() {
        // Uses an empty provider name; without a location the latitude and longitude stay at
        // Location's defaults of 0.0.
        Location location = new Location("");
        if (hasLocation()) {
            location.setLatitude(getLatitude());
            location.setLongitude(getLongitude());
        }
        if (getAccuracy() != null) {
            // The Integer accuracy is widened to the float that Location stores.
            location.setAccuracy(getAccuracy());
        }
        return new LocationWrapper(location);
    }

    public void setSaved(long saved) {
        this.saved = saved;
    }

    public Integer getAccuracy() {
        return accuracy;
    }

    public void setShared(long shared) {
        this.shared = shared;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setShown(long shown) {
        this.shown = shown;
    }

    public String getFeed() {
        return feed;
    }

    public void setTranslated(long translated) {
        this.translated = translated;
    }

    public String getDescription() {
        return description;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    /**
     * Not read back from JSON or rows, so it holds only what setWeight last stored, or 0.0 by
     * default.
     */
    public float getWeight() {
        return weight;
    }

    public String getId() {
        return id;
    }

    public long getImageViewed() {
        return imageViewed;
    }

    public boolean isPendingDelete() {
        return isPendingDelete;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public long getMapViewed() {
        return mapViewed;
    }

    public Media[] getMedia() {
        return media;
    }

    public Integer getNumStarRatings() {
        return numStarRatings;
    }

    public Double getPredictedStarRating() {
        return predictedStarRating;
    }

    public int getProblemId() {
        return problemId;
    }

    public String getProblemText() {
        return problemText;
    }

    public Long getPublished() {
        return published;
    }

    /**
     * The primitive int is boxed here, so this never returns null even though the return type
     * allows it.
     */
    public Integer getRating() {
        return rating;
    }

    public long getSaved() {
        return saved;
    }

    public long getShared() {
        return shared;
    }

    public long getShown() {
        return shown;
    }

    public Integer getStarRating() {
        return starRating;
    }

    public Double getScore() {
        return score;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    /** Represents a media item of a notification. */
    public static class Media implements Parcelable {

        /**
         * Rebuilds Media from a Parcel; its reads must match the field order used by
         * writeToParcel.
         */
        public static final Parcelable.Creator<Media> CREATOR = new MediaCreator();

        private String url;
        private String title;
        private String attribution;
        private MediaType type;

        public Media() {
        }

        /** Builds media from parcel. */
        Media(Parcel in) {
            // Reads url, title, attribution, then the type value, in the same order that
            // writeToParcel writes them.
            url = in.readString();
            title = in.readString();
            attribution = in.readString();
            type = MediaType.fromValue(in.readString());
        }

        public Media(JSONObject json) throws JSONException {
            readJson(json);
        }

        /**
         * Only present keys are assigned; a missing type leaves the field null, which getType
         * reports as IMAGE.
         */
        public void readJson(JSONObject json) throws JSONException {
            if (json.has("type")) {
                type = MediaType.fromValue(json.getString("type"));
            }
            if (json.has("url")) {
                url = json.getString("url");
            }
            if (json.has("title")) {
                title = json.getString("title");
            }
            if (json.has("attribution")) {
                attribution = json.getString("attribution");
            }
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            // images are the default type and are not written out
            if (type != null && type != MediaType.IMAGE) {
                json.put("type", type.getValue());
            }
            if (url != null) {
                json.put("url", url);
            }
            if (title != null) {
                json.put("title", title);
            }
            if (attribution != null) {
                json.put("attribution", attribution);
            }
            return json;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(MediaType type) {
            this.type = type;
        }

        public MediaType getType() {
            // A null type counts as IMAGE, which matches the default that toJson leaves out.
            return type == null ? MediaType.IMAGE : type;
        }

        public void setAttribution(String attribution) {
            this.attribution = attribution;
        }

        public Media copy() {
            Media result = new Media();
            // Goes through getType, so a copy of an item with no type holds IMAGE explicitly; its
            // JSON is the same either way because IMAGE is left out.
            result.setType(getType());
            result.setUrl(getUrl());
            result.setTitle(getTitle());
            result.setAttribution(getAttribution());
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(url);
            out.writeString(title);
            out.writeString(attribution);
            // A null type is written as a null string so the four-string layout stays the same for
            // the parcel constructor.
            out.writeString(type == null ? null : type.getValue());
        }

        @Override
        public Object clone() {
            // Returns a separate Media built by copy, with the same field values.
            return copy();
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getAttribution() {
            return attribution;
        }

    }
}
