/*
 * Returns the current wall-clock time in milliseconds from a().
 */
package com.google.analytics.tracking.android;

final class z_2 implements l_2 {
    final y_2 a;

    z_2(y_2 y_) {
        a = y_;
    }

    @Override
    public long a() {
        return System.currentTimeMillis();
    }
}
