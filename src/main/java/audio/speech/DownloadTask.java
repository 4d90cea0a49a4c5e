/*
 * Downloads one URL on a background thread into a temporary file in the app's private "cache"
 * directory, records the URL-to-path mapping in the cache index, and reports to waiting listeners.
 * Each listener carries its own absolute deadline and is told code 0 with the file path on
 * success, 1 with the URL on failure, or 2 with the URL when its deadline or the task's overall
 * 30-second limit passes. Listeners can be added while the download runs, and the synchronized add
 * and notify methods share the listener list.
 */
package audio.speech;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.apps.scout.DebugLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

final class DownloadTask extends AsyncTask<String, String, String> {
  /**
   * Pairs of listener and absolute deadline in epoch milliseconds; for example, a timeout of 5000
   * added at time 2000 expires after 7000.
   */
  private List<Pair<PathListener, Long>> listeners = new ArrayList<Pair<PathListener, Long>>();
  final FileCache cache;
  /**
   * Set at construction, so the 30-second limit counts from when the task is created rather than
   * from when doInBackground starts.
   */
  private long startTime = 0;

  public DownloadTask(FileCache cache, PathListener listener, long timeout) {
    this.cache = cache;
    if (listener != null) {
      listeners.add(new Pair<PathListener, Long>(listener, System.currentTimeMillis() + timeout));
    }
    startTime = System.currentTimeMillis();
  }

  /**
   * Matching listeners are collected first and removed after the loop, because removing during the
   * for-each would throw ConcurrentModificationException.
   */
  private synchronized void notifyExpired(String url) {
    List<Pair<PathListener, Long>> toBeRemoved = new ArrayList<Pair<PathListener, Long>>();
    for (Pair<PathListener, Long> pair: listeners) {
      if (System.currentTimeMillis() > pair.second) {
        pair.first.onPathResult(url, 2);
        toBeRemoved.add(pair);
      }
    }
    listeners.removeAll(toBeRemoved);
  }

  private synchronized void notifyTimedOut(String url) {
    for (Pair<PathListener, Long> pair: listeners) {
      pair.first.onPathResult(url, 2);
    }
    this.listeners.clear();
  }

  private synchronized void notifyFailed(String url) {
    for (Pair<PathListener, Long> pair: listeners) {
      pair.first.onPathResult(url, 1);
    }
    this.listeners.clear();
  }

  protected String download(String... params) {
    InputStream in = null;
    OutputStream out = null;
    File tempFile = null;
    try {
      URL url = new URL(params[0]);
      URLConnection connection = url.openConnection();
      connection.connect();
      in = new BufferedInputStream(url.openStream());

      File cacheDir = cache.context.getDir("cache", Context.MODE_PRIVATE);
      tempFile = File.createTempFile("audio", "", cacheDir);
      out = new FileOutputStream(tempFile);

      byte[] data = new byte[1024];
      int count;
      while ((count = in.read(data)) != -1) {
        out.write(data, 0, count);
        // Give up after 30 seconds.
        if (System.currentTimeMillis() > startTime + 30000) {
          // With startTime 1000, a chunk written at 31001 exceeds 31000 and aborts the download,
          // and the partial file is deleted before null is returned; the finally block still runs.
          cache.evict(params[0]);
          notifyTimedOut(params[0]);
          try {
            out.close();
          } catch (IOException e) {
            // Closed again below.
          }
          tempFile.delete();
          return null;
        }
        // Only listeners past their own deadline are dropped, so the download continues for the
        // rest.
        notifyExpired(params[0]);
      }

      // The path is saved to the index before listeners are notified.
      cache.index.save(params[0], tempFile.getPath());
      for (Pair<PathListener, Long> pair: listeners) {
        pair.first.onPathResult(tempFile.getPath(), 0);
      }
      cache.evict(params[0]);
      DebugLog.debugWithTag("filecache", "Saved " + params[0] + " as " + tempFile.getPath());
    } catch (Exception e) {
      DebugLog.debugWithTag("filecache", "Download failed: " + params[0]);
      cache.evict(params[0]);
      notifyFailed(params[0]);
      if (tempFile != null) {
        tempFile.delete();
      }
    } finally {
      try {
        if (out != null) {
          out.flush();
          out.close();
        }
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        DebugLog.warnWithTagAndThrowable("filecache", "Error while closing input/output streams.", e);
      }
      // Runs on every exit, including the timeout return and failures.
      cache.trimToMaxSize();
    }
    return null;
  }

  public synchronized void addListener(PathListener listener, long timeout) {
    listeners.add(new Pair<PathListener, Long>(listener, System.currentTimeMillis() + timeout));
  }

  @Override
  protected String doInBackground(String... params) {
    return download(params);
  }
}
