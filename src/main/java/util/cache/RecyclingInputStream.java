/*
 * Pools wrapper streams: obtain reuses a released wrapper or makes a new one and points it at the
 * given stream, and release clears it and puts it back on a shared queue. The read and skip
 * methods catch IOException, store it for getException and return -1, or 0 for skip, so callers
 * check getException to tell a failure from end of stream. A wrapper must not be used after
 * release, because its stream is then null.
 */
package util.cache;

import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public final class RecyclingInputStream extends InputStream {
    /**
     * One queue for all instances, locked around every poll and offer.
     */
    private static final Queue<RecyclingInputStream> pool = Util.createQueue(0);

     private InputStream stream;
    private IOException exception;

    RecyclingInputStream() {
        //no public constructor.
    }

    public static RecyclingInputStream obtain(InputStream toWrap) {
        RecyclingInputStream result;
        synchronized (pool) {
            result = pool.poll();
        }
        if (result == null) {
            result = new RecyclingInputStream();
        }
        result.setStream(toWrap);
        return result;
    }

    public IOException getException() {
        return exception;
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    public void release() {
        // Clearing the stored error means the next obtain starts without a stale failure.
        exception = null;
        stream = null;
        synchronized (pool) {
            pool.offer(this);
        }
    }

    void setStream(InputStream toWrap) {
        stream = toWrap;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public void mark(int readLimit) {
        stream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read() {
        int result = -1;
        try {
            result = stream.read();
        } catch (IOException e) {
            // The error is kept instead of thrown; a later successful read does not clear it, only
            // release does.
            exception = e;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer) {
        int result = -1;
        try {
            result = stream.read(buffer);
        } catch (IOException e) {
            exception = e;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) {
        int result = -1;
        try {
            result = stream.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            exception = e;
        }
        return result;
    }

    @Override
    public synchronized void reset() throws IOException {
        stream.reset();
    }

    @Override
    public long skip(long byteCount) {
        long result = 0;
        try {
            result = stream.skip(byteCount);
        } catch (IOException e) {
            exception = e;
        }
        return result;
    }
}
