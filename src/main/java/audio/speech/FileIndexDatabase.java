/*
 * Keeps an SQLite table that maps each downloaded URL to its local file path and a last-touched
 * time in milliseconds. Every synchronized method opens the writable database, runs one query or
 * change, and closes it, so calls from different threads on one instance run one at a time. A
 * lookup refreshes the row's touched time, and listPaths returns paths with the least recently
 * touched first.
 */
package audio.speech;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.apps.scout.DebugLog;

import java.util.ArrayList;
import java.util.List;

final class FileIndexDatabase extends SQLiteOpenHelper {
  /**
   * Query results read column index 1, the path, so the order of these names matters.
   */
  private static final String[] columns = new String[] {
    "uri", "path", "touched"
  };

  FileIndexDatabase(Context context) {
    super(context, "files.db", null, 1);
  }
  
  public synchronized String findPath(String url) {
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = db.query("files", columns, "uri = ?", new String[] { url }, null, null, null);
    // Because uri is UNIQUE, at most one row can match.
    if (cursor.moveToNext()) {
      String result = cursor.getString(1);
      cursor.close();
      
      // Keep it fresh.
      ContentValues values = new ContentValues();
      values.put("touched", System.currentTimeMillis());
      
      db.update("files", values, "uri = ?", new String[] { url });
      db.close();
      return result;
    }
    
    cursor.close();
    db.close();
    return null;
  }
  
  public synchronized void clear() {
    SQLiteDatabase db = getWritableDatabase();
    db.delete("files", null, null);
    db.close();
  }
  
  public synchronized void save(String url, String path) {
    SQLiteDatabase db = getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("uri", url);
    values.put("path", path);
    values.put("touched", System.currentTimeMillis());
    
    // Saving a URL that already exists replaces its row through the UNIQUE constraint, giving it a
    // new path and timestamp.
    db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    db.close();
  }
  
  public synchronized List<String> listPaths() {
    List<String> result = new ArrayList<String>();
    SQLiteDatabase db = getWritableDatabase();
    // Rows are sorted ascending by touched, so the oldest-used path comes first.
    Cursor cursor = db.query("files", columns, null, null, null, null, "touched");
    while (cursor.moveToNext()) {
      result.add(cursor.getString(1));
    }
    cursor.close();
    db.close();
    return result;
  }

  public synchronized void removeByUri(String uri) {
    SQLiteDatabase db = getWritableDatabase();
    db.delete("files", "uri = ?", new String[] { uri });
    db.close();
  }

  public synchronized void removeByPath(String path) {
    SQLiteDatabase db = getWritableDatabase();
    db.delete("files", "path = ?", new String[] { path });
    db.close();
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    try {
      // A SQLException here is logged and not rethrown, so opening the database goes on even if
      // the table can't be created.
      db.execSQL("CREATE TABLE files (uri TEXT UNIQUE, path TEXT, touched INTEGER);");
    } catch (SQLException e) {
      DebugLog.warnWithThrowable("Create files table failed.", e);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any version change discards every stored mapping and recreates an empty table.
    db.execSQL("DROP TABLE IF EXISTS files");
    onCreate(db);
  }
}
