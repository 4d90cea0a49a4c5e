/*
 * Holds thirteen values (ints, booleans and floats) in fields a to m as a parcelable value object.
 * equals and hashCode cover every field. Parcelling is done by b_2, which writes each field under
 * ids 1 to 13 and rebuilds the object through the package-private constructor.
 */
package com.google.android.gms.audiomodem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.bb;

/**
 * Parameters for DSSS encoding.
 */
public class DsssEncoding implements SafeParcelable {
    public static final Parcelable.Creator<DsssEncoding> CREATOR;
    private final int a;
    private final int b;
    private final boolean c;
    private final boolean d;
    private final int e;
    private final int f;
    private final float g;
    private final int h;
    private final float i;
    private final int j;
    private final int k;
    private final int l;
    private final int m;

    static {
        CREATOR = new b_2();
    }

    /**
     * Arguments are stored in order into a through m. The reader in b_2 passes its thirteen locals
     * in this same order, so reordering the parameters here needs the same change there.
     */
    DsssEncoding(int versionCode, int sampleRate, boolean useFec, boolean useInterleaving, int chipsPerSymbol, int spreadingFactor, float amplitude, int carrierFrequency, float noiseFloor, int symbolCount, int preambleLength, int guardLength, int repeatCount) {
        this.a = versionCode;
        this.b = sampleRate;
        this.c = useFec;
        this.d = useInterleaving;
        this.e = chipsPerSymbol;
        this.f = spreadingFactor;
        this.g = amplitude;
        this.h = carrierFrequency;
        this.i = noiseFloor;
        this.j = symbolCount;
        this.k = preambleLength;
        this.l = guardLength;
        this.m = repeatCount;
    }

    /**
     * Package-private; b_2 uses it to write id 1.
     */
    int a() {
        return this.a;
    }

    public int b() {
        return this.b;
    }

    public boolean c() {
        return this.c;
    }

    public boolean d() {
        return this.d;
    }

    public int describeContents() {
        return 0;
    }

    public int e() {
        return this.e;
    }

    /**
     * Equal only when all thirteen fields match, with the other side read through its getters; the
     * float fields g and i are compared with == like the ints.
     */
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof DsssEncoding)) {
            return false;
        }
        DsssEncoding another = (DsssEncoding) that;
        if (this.a == another.a() && this.b == another.b() && this.c == another.c() && this.d == another.d() && this.e == another.e() && this.f == another.f() && this.g == another.g() && this.h == another.h() && this.i == another.i() && this.j == another.j() && this.k == another.k() && this.l == another.l() && this.m == another.m()) {
            return true;
        }
        return false;
    }

    public int f() {
        return this.f;
    }

    public float g() {
        return this.g;
    }

    public int h() {
        return this.h;
    }

    /**
     * Passes the same thirteen values, boxed and in field order, to bb.a. A field added to equals
     * must be added here as well, so that equal instances keep equal hash codes.
     */
    public int hashCode() {
        return bb.a(Integer.valueOf(this.a), Integer.valueOf(this.b), Boolean.valueOf(this.c), Boolean.valueOf(this.d), Integer.valueOf(this.e), Integer.valueOf(this.f), Float.valueOf(this.g), Integer.valueOf(this.h), Float.valueOf(this.i), Integer.valueOf(this.j), Integer.valueOf(this.k), Integer.valueOf(this.l), Integer.valueOf(this.m));
    }

    public float i() {
        return this.i;
    }

    public int j() {
        return this.j;
    }

    public int k() {
        return this.k;
    }

    public int l() {
        return this.l;
    }

    public int m() {
        return this.m;
    }

    /**
     * Delegates to b_2.a, which writes each getter's value under its own id.
     */
    public void writeToParcel(Parcel out, int flags) {
        b_2.a(this, out, flags);
    }
}
