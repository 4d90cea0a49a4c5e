/*
 * Maps URLs to downloaded files in the app's private "cache" directory, using FileIndexDatabase
 * for URL-to-path lookups and a map of in-flight DownloadTasks so repeated requests for one URL
 * share a download. getPath answers at once when an indexed file still exists; otherwise it starts
 * or joins a download and leaves delivery to the task and its PathListener. trimToMaxSize deletes
 * indexed files in listPaths order until the directory fits maxBytes, and flushes everything if
 * that is not enough. The public methods and the trim are synchronized on this cache.
 */
package audio.speech;

import android.content.Context;

import com.google.android.apps.scout.DebugLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches downloaded files in the app's private "cache" directory.
 */
public final class FileCache {
    Context context;
    FileIndexDatabase index;
    private long maxBytes;
    /**
     * URL to its DownloadTask; an entry stays until evict removes it, and while it is present,
     * requests for that URL attach to the task instead of downloading again.
     */
    private Map<String, DownloadTask> entries = new HashMap<String, DownloadTask>();


    public FileCache(Context ctx, long maxSize) {
        context = ctx;
        maxBytes = maxSize;
        index = new FileIndexDatabase(context);
    }

    final synchronized void trimToMaxSize() {
        long totalBytes = 0;
        File cacheDir = context.getDir("cache", Context.MODE_PRIVATE);

        // The total counts every file in the directory, including files the index does not know,
        // but only indexed paths can be purged below.
        for (String file : cacheDir.list()) {
            totalBytes += new File(cacheDir, file).length();
        }

        List<String> paths = index.listPaths();
        long deletedBytes = 0;
        // Deletes in listPaths order; e.g. 120 KB on disk with a 100 KB max removes a first 30 KB
        // file and stops at 90 KB. The loop also stops when the index runs out of paths.
        while (totalBytes - deletedBytes > maxBytes && !paths.isEmpty()) {
            String path = paths.get(0);
            File toDelete = new File(path);
            // The length is read before delete, since a file that no longer exists reports 0.
            deletedBytes += toDelete.length();
            long deletedTotal = toDelete.length();
            DebugLog.debugWithTag("filecache",
                    "Purging " + deletedTotal + " bytes: " + path);
            toDelete.delete();
            index.removeByPath(path);
            paths.remove(0);
        }

        if (deletedBytes > 0) {
            DebugLog.debugWithTag("filecache", "Cache size down from " + totalBytes + " to "
                    + (totalBytes - deletedBytes) + " of max " + maxBytes + " bytes.");
        }

        // Unindexed files can keep the total above max; then the whole directory and the index are
        // wiped.
        if (totalBytes - deletedBytes > maxBytes) {
            DebugLog.warnWithTag("filecache",
                    "Cache still too large: " + (totalBytes - deletedBytes) + " bytes.");
            flush();
        }
    }

    final synchronized void evict(String toEvict) {
        entries.remove(toEvict);
    }

    /**
     * Retrieve or download, if needed, the resource from the URL indicated.
     *
     * @param url      URL of the resource
     * @param listener Listener for completion of the download
     * @param timeout  How long to wait for this event to complete
     */
    private void fetchOrDownload(String url, PathListener listener, long timeout) {
        // Not synchronized itself; its only caller, getPath, already holds this cache's lock.
        DownloadTask task = entries.get(url);

        if (task != null) {
            if (listener != null) {
                // With a running task and no listener there is nothing to add; the download goes
                // on regardless.
                task.addListener(listener, timeout);
            }
        } else {
            download(url, listener, timeout);
        }
    }

    /**
     * Download a file external to this system.
     *
     * @param url      URL of the resource
     * @param listener Listener for completion of the download
     * @param timeout  How long to wait for this event to complete
     */
    private void download(String url, PathListener listener, long timeout) {
        DebugLog.debugWithTag("filecache",
                "Downloading " + url);
        // The task is stored right after it starts, under the same lock, so a second getPath for
        // this URL joins it.
        DownloadTask task = new DownloadTask(this, listener, timeout);
        task.execute(new String[]{url});
        entries.put(url, task);
    }

    public synchronized String getPath(String url, PathListener listener, long timeout) {
        String path = null;

        DebugLog.debugWithTag("filecache",
                "Getting path for " + url);
        // The result is non-null only when the index has a path whose file exists; then the
        // listener also gets it with code 0. Otherwise null is returned.
        String cached = index.findPath(url);

        if (cached == null) {
            fetchOrDownload(url, listener, timeout);
        } else if (new File(cached).exists()) {
            if (listener != null) {
                listener.onPathResult(cached, 0);
            }
            path = cached;
        } else {
            // An index entry whose file is gone is dropped before downloading again, so the stale
            // path is never returned.
            deleteFile(url);
            fetchOrDownload(url, listener, timeout);
        }

        return path;
    }

    public synchronized void flush() {
        DebugLog.debugWithTag("filecache", "Flushing cache.");
        index.clear();
        File cacheDir = context.getDir("cache", Context.MODE_PRIVATE);
        for (String file : cacheDir.list()) {
            (new File(cacheDir, file)).delete();
        }
    }

    public synchronized void deleteFile(String url) {
        String path = index.findPath(url);
        (new File(path)).delete();
        index.removeByUri(url);
    }
}
