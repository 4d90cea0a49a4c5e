// Stand-in for the app's RPC server (and for the translation endpoint of util.TranslationClient).
// A small working replacement in plain Java (com.sun.net.httpserver + org.json): it loads feeds,
// places, cards and knobs from a JSON data file and answers the JSON rpc that rpc.PostRequest
// posts to <baseUrl>/rpc. Runs in-process (start/stop), in tests and from the RunServer command.
package server;

import com.google.common.geometry.S2CellId;
import com.google.common.geometry.S2LatLng;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wire format: POST /rpc with header "auth: <token>" and a body [{"method", "params"}, ...]; the
 * reply is [{"result": ...} or {"error": {"code", "message"}}, ...], one entry per request in the
 * same order. A missing token gets HTTP 401, a token not made by the sign-in stand-in
 * ("account:id") HTTP 403, a body that is not such an array HTTP 400.
 */
public final class ScoutServer {

  /** Keys of a card that are one user's own state, kept per user from notifications.modify. */
  private static final String[] STATE_KEYS = {"imageViewed", "isPendingDelete", "label",
      "mapViewed", "problemId", "problemText", "rating", "read", "saved", "selectedImage",
      "shared", "shown", "starRating", "translated", "unlocked"};
  /** Keys of a card sent as its contents (notifications.getContents, search). */
  private static final String[] CONTENT_KEYS = {"description", "attribution", "media", "photos",
      "soundUrl", "published", "score", "userImages"};
  private static final long MAX_BACKOFF_MILLIS = 3600000L;

  /** What the server keeps for one account. */
  private static final class User {
    final Map<String, JSONObject> cardStates = new HashMap<String, JSONObject>();
    final Map<String, Long> stateTimes = new HashMap<String, Long>();
    final Map<String, Integer> feedVotes = new HashMap<String, Integer>();
    final List<JSONObject> interactions = new ArrayList<JSONObject>();
    JSONArray selectedFeedIds;
    JSONArray deselectedFeedIds;
    Boolean emailOptIn;
    String emailLanguage;
    long lastPing;
    long backoffMillis;
    JSONObject lastLocation;
  }

  private final List<JSONObject> feeds = new ArrayList<JSONObject>();
  private final Map<String, JSONObject> places = new LinkedHashMap<String, JSONObject>();
  private final Map<String, JSONObject> cards = new LinkedHashMap<String, JSONObject>();
  private final Map<String, Long> cardChanged = new HashMap<String, Long>();
  private final JSONObject knobs;
  private final long pingBackoffMillis;
  private final long loadTime;
  private final Map<String, User> users = new HashMap<String, User>();
  private HttpServer http;

  public ScoutServer(JSONObject data) throws JSONException {
    loadTime = System.currentTimeMillis();
    JSONArray feedArray = data.optJSONArray("feeds");
    for (int i = 0; feedArray != null && i < feedArray.length(); i++) {
      feeds.add(feedArray.getJSONObject(i));
    }
    JSONArray placeArray = data.optJSONArray("places");
    for (int i = 0; placeArray != null && i < placeArray.length(); i++) {
      JSONObject place = placeArray.getJSONObject(i);
      places.put(place.getString("id"), place);
    }
    JSONArray cardArray = data.optJSONArray("cards");
    for (int i = 0; cardArray != null && i < cardArray.length(); i++) {
      JSONObject card = new JSONObject(cardArray.getJSONObject(i).toString());
      // A card may stand at a place instead of giving its own coordinates.
      JSONObject place = places.get(card.optString("place"));
      if (place != null && !card.has("latitude")) {
        card.put("latitude", place.getDouble("latitude"));
        card.put("longitude", place.getDouble("longitude"));
      }
      cards.put(card.getString("id"), card);
      cardChanged.put(card.getString("id"), card.optLong("changed", loadTime));
      card.remove("changed");
      card.remove("place");
    }
    knobs = data.optJSONObject("knobs");
    pingBackoffMillis = data.optLong("pingBackoffMillis", 0);
  }

  public static ScoutServer fromFile(File file) throws IOException, JSONException {
    return new ScoutServer(new JSONObject(
        new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
  }

  /** Starts listening on 127.0.0.1; port 0 picks a free one. */
  public ScoutServer start(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/rpc", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        handleRpc(exchange);
      }
    });
    http.createContext("/translate_a/t", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        handleTranslate(exchange);
      }
    });
    http.start();
    return this;
  }

  public void stop() {
    if (http != null) {
      http.stop(0);
      http = null;
    }
  }

  public int getPort() {
    return http.getAddress().getPort();
  }

  /** The base url the app's baseUrl setting takes. */
  public String getBaseUrl() {
    return "http://127.0.0.1:" + getPort();
  }

  /** The interactions an account has uploaded, for tests and the log. */
  public synchronized List<JSONObject> getInteractions(String account) {
    return new ArrayList<JSONObject>(user(account).interactions);
  }

  /** One account's stored state of a card, or null. */
  public synchronized JSONObject getCardState(String account, String cardId) {
    return user(account).cardStates.get(cardId);
  }

  // ---------------------------------------------------------------------------------- http

  private void handleRpc(HttpExchange exchange) throws IOException {
    try {
      if (!"POST".equals(exchange.getRequestMethod())) {
        reply(exchange, 405, "{\"error\":\"POST only\"}");
        return;
      }
      String token = exchange.getRequestHeaders().getFirst("auth");
      if (token == null || token.isEmpty()) {
        reply(exchange, 401, "{\"error\":\"No auth token\"}");
        return;
      }
      int colon = token.lastIndexOf(':');
      if (colon <= 0) {
        reply(exchange, 403, "{\"error\":\"Unknown auth token\"}");
        return;
      }
      String account = token.substring(0, colon);
      JSONArray requests;
      try {
        requests = new JSONArray(read(exchange.getRequestBody()));
      } catch (JSONException e) {
        reply(exchange, 400, "{\"error\":\"Body is not a JSON array\"}");
        return;
      }
      JSONArray results = new JSONArray();
      synchronized (this) {
        for (int i = 0; i < requests.length(); i++) {
          results.put(perform(account, requests.opt(i)));
        }
      }
      reply(exchange, 200, results.toString());
    } catch (JSONException e) {
      reply(exchange, 500, JSONObject.quote(e.toString()));
    }
  }

  /** One request of a batch: its result, or an error entry. */
  private JSONObject perform(String account, Object request) throws JSONException {
    JSONObject entry = new JSONObject();
    String method = null;
    try {
      if (!(request instanceof JSONObject)) {
        throw new IllegalArgumentException("Request is not an object");
      }
      method = ((JSONObject) request).getString("method");
      JSONObject params = ((JSONObject) request).optJSONObject("params");
      if (params == null) {
        throw new IllegalArgumentException("params must be an object");
      }
      Object result = dispatch(user(account), method, params);
      if (result == null) {
        return entry.put("error", error(404, "Unknown method " + method));
      }
      System.out.println("rpc " + account + " " + method + " ok");
      return entry.put("result", result);
    } catch (JSONException | IllegalArgumentException e) {
      System.out.println("rpc " + account + " " + method + " bad request: " + e.getMessage());
      return entry.put("error", error(400, e.getMessage()));
    }
  }

  private Object dispatch(User user, String method, JSONObject params) throws JSONException {
    switch (method) {
      case "notifications.sync": return sync(user, params);
      case "notifications.modify": return modify(user, params);
      case "notifications.getContents": return getContents(user, params);
      case "notifications.reset": return reset(user);
      case "interactions.add": return addInteractions(user, params);
      case "subscriptions.get": return getSubscriptions(user);
      case "subscriptions.set": return setSubscriptions(user, params);
      case "search": return search(user, params);
      case "query": return query(user, params);
      case "autocomplete.suggestions": return suggestions(params);
      case "autocomplete.location": return location(params);
      case "ping2": return ping(user, params);
      default: return null;
    }
  }

  private static JSONObject error(int code, String message) throws JSONException {
    return new JSONObject().put("code", code).put("message", String.valueOf(message));
  }

  /** Stand-in translation: each "q" line comes back marked with the target language. */
  private void handleTranslate(HttpExchange exchange) throws IOException {
    JSONArray lines = new JSONArray();
    String target = "";
    for (String pair : read(exchange.getRequestBody()).split("&")) {
      int eq = pair.indexOf('=');
      if (eq < 0) {
        continue;
      }
      String name = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
      String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
      // Any other field, such as the source language the translation service reads, is ignored
      // here.
      if (name.equals("q")) {
        lines.put(value);
      } else if (name.equals("tl")) {
        target = value;
      }
    }
    JSONArray out = new JSONArray();
    for (int i = 0; i < lines.length(); i++) {
      out.put("[" + target + "] " + lines.optString(i));
    }
    reply(exchange, 200, out.toString());
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0; ) {
      bytes.write(buffer, 0, n);
    }
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }

  private static void reply(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }

  // ------------------------------------------------------------------------------- methods

  private User user(String account) {
    User user = users.get(account);
    if (user == null) {
      user = new User();
      users.put(account, user);
    }
    return user;
  }

  /** Cards, feeds and knobs changed since since_time, for the feeds the user takes. */
  private JSONObject sync(User user, JSONObject params) throws JSONException {
    long since = params.getLong("since_time");
    long now = System.currentTimeMillis();
    JSONArray notifications = new JSONArray();
    JSONArray contents = new JSONArray();
    for (JSONObject card : cards.values()) {
      String id = card.getString("id");
      Long stateTime = user.stateTimes.get(id);
      boolean changed = cardChanged.get(id) > since || (stateTime != null && stateTime > since);
      if (changed && isSubscribed(user, card.optString("feed"))) {
        notifications.put(cardJson(card));
        JSONObject state = user.cardStates.get(id);
        contents.put(state == null ? new JSONObject() : state);
      }
    }
    JSONObject result = new JSONObject()
        .put("new_since_time", now)
        .put("notifications", notifications)
        .put("contents", contents);
    if (since < loadTime) {
      JSONArray feedArray = new JSONArray();
      for (JSONObject feed : feeds) {
        JSONObject copy = new JSONObject(feed.toString());
        Integer vote = user.feedVotes.get(feed.getString("id"));
        if (vote != null) {
          copy.put("vote", vote);
        }
        feedArray.put(copy);
      }
      result.put("feeds", feedArray);
      result.putOpt("knobs", knobs);
    }
    return result;
  }

  /** Stores the user's state of each card and the votes of each feed the client sends. */
  private JSONObject modify(User user, JSONObject params) throws JSONException {
    JSONArray notifications = params.getJSONArray("notifications");
    long now = System.currentTimeMillis();
    for (int i = 0; i < notifications.length(); i++) {
      JSONObject sent = notifications.getJSONObject(i);
      String id = sent.getString("id");
      JSONObject state = user.cardStates.get(id);
      if (state == null) {
        state = new JSONObject();
        user.cardStates.put(id, state);
      }
      for (String key : STATE_KEYS) {
        if (sent.has(key)) {
          state.put(key, sent.get(key));
        }
      }
      user.stateTimes.put(id, now);
      if (cards.containsKey(id)) {
        // Totals of saves and reads change with it.
        cardChanged.put(id, now);
      }
    }
    JSONArray feedArray = params.optJSONArray("feeds");
    for (int i = 0; feedArray != null && i < feedArray.length(); i++) {
      JSONObject feed = feedArray.getJSONObject(i);
      user.feedVotes.put(feed.getString("id"), feed.optInt("vote"));
    }
    return new JSONObject().put("notifications", notifications.length());
  }

  private JSONObject getContents(User user, JSONObject params) throws JSONException {
    JSONArray ids = params.getJSONArray("ids");
    JSONArray contents = new JSONArray();
    JSONArray notifications = new JSONArray();
    for (int i = 0; i < ids.length(); i++) {
      JSONObject card = cards.get(ids.getString(i));
      contents.put(card == null ? JSONObject.NULL : contentJson(user, card));
      notifications.put(card == null ? JSONObject.NULL : cardJson(card));
    }
    return new JSONObject().put("contents", contents).put("notifications", notifications);
  }

  private JSONObject reset(User user) {
    for (Iterator<Map.Entry<String, User>> it = users.entrySet().iterator(); it.hasNext(); ) {
      if (it.next().getValue() == user) {
        it.remove();
      }
    }
    for (String id : user.cardStates.keySet()) {
      if (cardChanged.containsKey(id)) {
        cardChanged.put(id, System.currentTimeMillis());
      }
    }
    return new JSONObject();
  }

  private JSONObject addInteractions(User user, JSONObject params) throws JSONException {
    JSONArray interactions = params.getJSONArray("interactions");
    for (int i = 0; i < interactions.length(); i++) {
      user.interactions.add(interactions.getJSONObject(i));
    }
    return new JSONObject().put("count", interactions.length());
  }

  private JSONObject getSubscriptions(User user) throws JSONException {
    JSONObject result = new JSONObject();
    result.put("emailOptIn", user.emailOptIn != null && user.emailOptIn);
    JSONArray selected = new JSONArray();
    JSONArray deselected = new JSONArray();
    for (JSONObject feed : feeds) {
      String id = feed.getString("id");
      (isSubscribed(user, id) ? selected : deselected).put(id);
    }
    return result.put("selectedFeedIds", selected).put("deselectedFeedIds", deselected);
  }

  private JSONObject setSubscriptions(User user, JSONObject params) throws JSONException {
    if (params.has("emailOptIn")) {
      user.emailOptIn = params.getBoolean("emailOptIn");
      user.emailLanguage = params.optString("emailLanguage", null);
    }
    if (params.has("selectedFeedIds")) {
      user.selectedFeedIds = params.getJSONArray("selectedFeedIds");
      user.deselectedFeedIds = params.optJSONArray("deselectedFeedIds");
    }
    return new JSONObject();
  }

  private boolean isSubscribed(User user, String feedId) {
    if (user.deselectedFeedIds != null && contains(user.deselectedFeedIds, feedId)) {
      return false;
    }
    if (user.selectedFeedIds != null && contains(user.selectedFeedIds, feedId)) {
      return true;
    }
    JSONObject feed = feed(feedId);
    return feed == null || !feed.optBoolean("unsubscribedByDefault");
  }

  private static boolean contains(JSONArray array, String value) {
    for (int i = 0; i < array.length(); i++) {
      if (value.equals(array.optString(i))) {
        return true;
      }
    }
    return false;
  }

  private JSONObject feed(String feedId) {
    for (JSONObject feed : feeds) {
      if (feedId.equals(feed.optString("id"))) {
        return feed;
      }
    }
    return null;
  }

  /**
   * Cards within radius meters of the center, nearest first, count at a time from the cursor
   * (an offset). With auto_expand_search the radius doubles (up to 8 times) until minCount cards
   * are in it.
   */
  private JSONObject search(User user, JSONObject params) throws JSONException {
    final double lat = params.getDouble("centerLat");
    final double lng = params.getDouble("centerLng");
    double radius = params.getDouble("radius");
    String feedId = params.optString("feed", null);
    String category = params.optString("category", null);
    int count = params.optInt("count", 20);
    int minCount = params.optInt("minCount", 0);
    int offset = params.has("cursor") ? Integer.parseInt(params.getString("cursor")) : 0;
    if (radius < 0 || count <= 0 || offset < 0) {
      throw new IllegalArgumentException("radius, count and cursor must not be negative");
    }
    List<JSONObject> found = new ArrayList<JSONObject>();
    for (int expand = 0; ; expand++) {
      found.clear();
      for (JSONObject card : cards.values()) {
        if (!card.has("latitude")
            || distance(lat, lng, card.getDouble("latitude"), card.getDouble("longitude")) > radius
            || (feedId != null && !feedId.equals(card.optString("feed")))) {
          continue;
        }
        JSONObject feed = feed(card.optString("feed"));
        if (category != null && (feed == null || !category.equals(feed.optString("category")))) {
          continue;
        }
        found.add(card);
      }
      if (found.size() >= minCount || !params.optBoolean("auto_expand_search") || expand == 8) {
        break;
      }
      radius *= 2;
    }
    Collections.sort(found, new Comparator<JSONObject>() {
      @Override
      public int compare(JSONObject a, JSONObject b) {
        return Double.compare(
            distance(lat, lng, a.optDouble("latitude"), a.optDouble("longitude")),
            distance(lat, lng, b.optDouble("latitude"), b.optDouble("longitude")));
      }
    });
    JSONArray notifications = new JSONArray();
    JSONArray contents = new JSONArray();
    int end = Math.min(found.size(), offset + count);
    for (int i = offset; i < end; i++) {
      notifications.put(cardJson(found.get(i)));
      contents.put(contentJson(user, found.get(i)));
    }
    JSONObject result = new JSONObject()
        .put("notifications", notifications)
        .put("contents", contents)
        .put("radius", radius);
    if (end < found.size()) {
      result.put("cursor", String.valueOf(end));
    }
    return result;
  }

  /**
   * The cards in the given S2 cells changed since minChangedTime, and with getRankingScores the
   * scores of every card in them.
   */
  private JSONObject query(User user, JSONObject params) throws JSONException {
    JSONArray cellIds = params.getJSONArray("s2CellIds");
    long minChanged = params.optLong("minChangedTime", 0);
    JSONArray notifications = new JSONArray();
    JSONArray scores = new JSONArray();
    for (int c = 0; c < cellIds.length(); c++) {
      S2CellId cell = new S2CellId(cellIds.getLong(c));
      if (!cell.isValid()) {
        throw new IllegalArgumentException("Invalid S2 cell " + cellIds.get(c));
      }
      for (JSONObject card : cards.values()) {
        if (!card.has("latitude") || !cell.contains(S2CellId.fromLatLng(S2LatLng.fromDegrees(
            card.getDouble("latitude"), card.getDouble("longitude"))))) {
          continue;
        }
        String id = card.getString("id");
        if (params.optBoolean("all", true) && cardChanged.get(id) > minChanged) {
          notifications.put(cardJson(card));
        }
        if (params.optBoolean("getRankingScores")) {
          JSONObject score = new JSONObject().put("id", id);
          for (String key : new String[] {"score", "averageStarRating", "numStarRatings",
              "predictedStarRating", "disabledTooManyProblems"}) {
            score.putOpt(key, card.opt(key));
          }
          score.put("totalSaved", total("saved", id)).put("totalRead", total("read", id));
          scores.put(score);
        }
      }
    }
    return new JSONObject()
        .put("nextMinChangedTime", System.currentTimeMillis())
        .put("notifications", notifications)
        .put("contentScores", scores);
  }

  /** Place names that hold the input (any case), as suggestions. */
  private JSONObject suggestions(JSONObject params) throws JSONException {
    String input = params.getString("input").trim().toLowerCase(Locale.ROOT);
    JSONArray suggestions = new JSONArray();
    for (JSONObject place : places.values()) {
      String name = place.getString("name");
      if (!input.isEmpty() && name.toLowerCase(Locale.ROOT).contains(input)) {
        suggestions.put(new JSONObject().put("placeId", place.getString("id"))
            .put("placeName", name));
      }
    }
    return new JSONObject().put("suggestions", suggestions);
  }

  /** The location of a place, found by id or by name. */
  private JSONObject location(JSONObject params) throws JSONException {
    String key = params.getString("placeId");
    JSONObject place = places.get(key);
    for (Iterator<JSONObject> it = places.values().iterator(); place == null && it.hasNext(); ) {
      JSONObject candidate = it.next();
      if (candidate.getString("name").equalsIgnoreCase(key)) {
        place = candidate;
      }
    }
    if (place == null) {
      throw new IllegalArgumentException("Unknown place " + key);
    }
    return new JSONObject().put("location", new JSONObject()
        .put("lat", place.getDouble("latitude")).put("lng", place.getDouble("longitude")));
  }

  /**
   * Records the ping and answers the backoff: the data file's pingBackoffMillis, doubled (up to an
   * hour) each time the client pings again before its backoff has passed.
   */
  private JSONObject ping(User user, JSONObject params) throws JSONException {
    long now = System.currentTimeMillis();
    if (user.lastPing > 0 && now - user.lastPing < user.backoffMillis) {
      user.backoffMillis = Math.min(MAX_BACKOFF_MILLIS, user.backoffMillis * 2);
    } else {
      user.backoffMillis = pingBackoffMillis;
    }
    user.lastPing = now;
    if (params.has("location")) {
      user.lastLocation = params.getJSONObject("location");
    }
    return new JSONObject().put("backoffMillis", user.backoffMillis);
  }

  // ------------------------------------------------------------------------------- helpers

  private JSONObject cardJson(JSONObject card) throws JSONException {
    JSONObject json = new JSONObject(card.toString());
    String id = card.getString("id");
    json.put("totalSaved", total("saved", id)).put("totalRead", total("read", id));
    return json;
  }

  private JSONObject contentJson(User user, JSONObject card) throws JSONException {
    String id = card.getString("id");
    JSONObject json = new JSONObject().put("key", id);
    for (String key : CONTENT_KEYS) {
      json.putOpt(key, card.opt(key));
    }
    json.put("totalSaved", total("saved", id)).put("totalRead", total("read", id));
    JSONObject state = user.cardStates.get(id);
    for (Iterator<String> keys = state == null ? null : state.keys();
        keys != null && keys.hasNext(); ) {
      String key = keys.next();
      json.put(key, state.get(key));
    }
    return json;
  }

  /** How many users have a nonzero time for the key (saved, read) on the card. */
  private int total(String key, String cardId) {
    int total = 0;
    for (User user : users.values()) {
      JSONObject state = user.cardStates.get(cardId);
      if (state != null && state.optLong(key) > 0) {
        total++;
      }
    }
    return total;
  }

  /** Great-circle distance in meters. */
  static double distance(double lat1, double lng1, double lat2, double lng2) {
    return S2LatLng.fromDegrees(lat1, lng1).getEarthDistance(S2LatLng.fromDegrees(lat2, lng2));
  }
}
