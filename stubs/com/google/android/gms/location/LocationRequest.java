// Stand-in for Google Play services' LocationRequest under the obfuscated member names:
// a() create, a(long) interval, b(long) fastest interval, a(int) priority, a(float) smallest
// displacement; getters c() interval, d() fastest, g() displacement, b() priority,
// e() expiration time, f() number of updates.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_NO_POWER = 105;

    private long interval;
    private long fastestInterval;
    private float smallestDisplacement;
    private int priority;
    private long expirationTime = Long.MAX_VALUE;
    private int numUpdates = Integer.MAX_VALUE;

    /**
     * This stub leaves interval, fastest interval and priority at 0. Play services' create()
     * starts with balanced-power priority, a one-hour interval and a ten-minute fastest interval.
     */
    public static LocationRequest a() {
        return new LocationRequest();
    }

    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest b(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest a(int value) {
        priority = value;
        return this;
    }

    public LocationRequest a(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public int b() {
        return priority;
    }

    public long c() {
        return interval;
    }

    public long d() {
        return fastestInterval;
    }

    public long e() {
        return expirationTime;
    }

    public int f() {
        return numUpdates;
    }

    public float g() {
        return smallestDisplacement;
    }
}
