/*
 * Measures elapsed time in milliseconds, using elapsedRealtimeNanos on API 17 and later and the
 * wall clock before that.
 */
package util.cache;

import android.os.Build;
import android.os.SystemClock;

/**
 * Simple class to track time.
 */
public final class Clock {
    /**
     * One tick in ms: 2,500,000 ns gives 2.5 ms.
     */
    private static final double millisPerTick =
            Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT
            ? 1.0 / Math.pow(10.0, 6.0) : 1.0;

    public static long now() {
        return Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT
                ? SystemClock.elapsedRealtimeNanos() : System.currentTimeMillis();
    }

    public static double elapsedSince(long time) {
        long delta = now() - time;
        return delta * millisPerTick;
    }
}
