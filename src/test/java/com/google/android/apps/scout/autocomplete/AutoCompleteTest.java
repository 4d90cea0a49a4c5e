/*
 * Queries the app's search suggestion provider through the ContentResolver, against a server
 * holding three places. setUp starts the server on the inline data with ServerFixture's account
 * and base URL, and tearDown stops it. The tests check three things: that text after the suggest
 * path matches place names regardless of case, that an empty query gives an empty cursor, and that
 * AutoCompleteDelegateImpl turns a place id back into its coordinates.
 */
package com.google.android.apps.scout.autocomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.apps.scout.ServerFixture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ranking.UserLocation;
import server.ScoutServer;

/** Place suggestions through the manifest's provider, from the server stand-in in-process. */
@RunWith(RobolectricTestRunner.class)
public class AutoCompleteTest {
  /**
   * The authority is the provider's class name and the path is search_suggest_query; the search
   * text is appended as one more path segment.
   */
  private static final String SUGGEST = "content://"
      + "com.google.android.apps.scout.autocomplete.AutoCompleteProvider/search_suggest_query";
  /**
   * Lenient JSON with unquoted keys and single quotes, which org.json accepts. Two names contain
   * Tower and one does not.
   */
  private static final String DATA = "{places:["
      + "{id:'p1',name:'Coit Tower',latitude:37.8024,longitude:-122.4058},"
      + "{id:'p2',name:'Ferry Building',latitude:37.7955,longitude:-122.3937},"
      + "{id:'p3',name:'Clock Tower',latitude:37.7957,longitude:-122.3936}]}";

  private Context context;
  private ContentResolver resolver;
  private ScoutServer server;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    resolver = context.getContentResolver();
    server = ServerFixture.start(context, new JSONObject(DATA));
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void queryAnswersWithPlaceSuggestions() {
    // Upper-case TOWER still matches Coit Tower and Clock Tower while Ferry Building is left out,
    // so matching ignores case.
    Cursor cursor = resolver.query(Uri.parse(SUGGEST + "/TOWER"), null, null, null, null);

    assertEquals(2, cursor.getCount());
    int name = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
    int place = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
    // The expected order is Coit Tower and then Clock Tower, the order of the data.
    cursor.moveToFirst();
    assertEquals("Coit Tower", cursor.getString(name));
    assertEquals("p1", cursor.getString(place));
    cursor.moveToNext();
    assertEquals("Clock Tower", cursor.getString(name));
    assertEquals("p3", cursor.getString(place));
    cursor.close();
    // getType on the bare suggest URI answers the suggestion MIME type.
    assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver.getType(Uri.parse(SUGGEST)));
  }

  @Test
  public void emptyQueryHasNoSuggestions() {
    // A missing segment and an empty trailing segment both count as an empty query.
    for (String uri : new String[] {SUGGEST, SUGGEST + "/"}) {
      Cursor cursor = resolver.query(Uri.parse(uri), null, null, null, null);
      assertEquals(0, cursor.getCount());
      cursor.close();
    }
  }

  @Test
  public void suggestionLeadsToItsPlace() {
    UserLocation location = new AutoCompleteDelegateImpl(context).getLocation("p2");
    assertEquals(37.7955, location.getLatitude(), 1e-9);
    assertEquals(-122.3937, location.getLongitude(), 1e-9);
    // An id the server does not know gives null rather than a location.
    assertNull(new AutoCompleteDelegateImpl(context).getLocation("nowhere"));
  }
}
