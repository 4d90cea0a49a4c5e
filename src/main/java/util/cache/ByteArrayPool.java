/*
 * Recycles 64 KB byte arrays through one shared queue. getBuffer takes a pooled array or allocates
 * one when the queue is empty; returnBuffer keeps an array only if it is exactly 64 KB and fewer
 * than 32 are pooled, and reports whether it kept it. Both lock the queue, so threads can share
 * the pool.
 */
package util.cache;

import android.util.Log;

import com.bumptech.glide.util.Util;

import java.util.Queue;

/**
 * A pool of reusable 64 KB byte arrays. This class is a singleton.
 */
public final class ByteArrayPool {
    private static final int MAX_SIZE = 32;
    private static final int TEMP_BYTES_SIZE = 64 * 1024; // 64kb

    private static final ByteArrayPool INSTANCE = new ByteArrayPool();

    private final Queue<byte[]> pool;

    private ByteArrayPool() {
        pool = Util.createQueue(0);
    }

    public static ByteArrayPool getInstance() {
        return INSTANCE;
    }

    public boolean returnBuffer(byte[] buffer) {
        boolean isReused = false;
        // Arrays of any other length are refused, so getBuffer only hands out 64 KB arrays.
        if (buffer.length == TEMP_BYTES_SIZE) {
            synchronized (pool) {
                if (pool.size() < MAX_SIZE) {
                    isReused = true;
                    pool.offer(buffer);
                }
            }
        }
        return isReused;
    }

    public byte[] getBuffer() {
        byte[] result;
        synchronized (pool) {
            result = pool.poll();
        }

        if (result == null) {
            result = new byte[TEMP_BYTES_SIZE];
            if (Log.isLoggable("ByteArrayPool", Log.DEBUG)) {
                Log.d("ByteArrayPool", "Created temp bytes");
            }
        }

        return result;
    }
}
