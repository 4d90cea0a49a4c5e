/*
 * Holds eight values in fields a to h: one boolean, one float and six ints, as a parcelable value
 * object. equals and hashCode cover every field, and c_2 writes the fields under ids 1 to 8 and
 * reads them back through the package-private constructor.
 */
package com.google.android.gms.audiomodem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.bb;

/**
 * Parameters for DTMF encoding.
 */
public class DtmfEncoding implements SafeParcelable {
    public static final Parcelable.Creator<DtmfEncoding> CREATOR;
    private final int a;
    private final int b;
    private final boolean c;
    private final float d;
    private final int e;
    private final int f;
    private final int g;
    private final int h;

    static {
        CREATOR = new c_2();
    }

    /**
     * Stored in order into a through h. The reader in c_2 passes its locals in this order, so a
     * parameter change here must be matched there.
     */
    DtmfEncoding(int versionCode, int symbolRate, boolean useCrc, float amplitude, int lowFrequency, int highFrequency, int toneCount, int gapDuration) {
        this.a = versionCode;
        this.b = symbolRate;
        this.c = useCrc;
        this.d = amplitude;
        this.e = lowFrequency;
        this.f = highFrequency;
        this.g = toneCount;
        this.h = gapDuration;
    }

    /**
     * Package-private; read by c_2 when writing id 1.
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

    public float d() {
        return this.d;
    }

    public int describeContents() {
        return 0;
    }

    public int e() {
        return this.e;
    }

    /**
     * Every one of the eight fields must match, read from the other object through its getters.
     */
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof DtmfEncoding)) {
            return false;
        }
        DtmfEncoding another = (DtmfEncoding) that;
        if (this.a == another.a() && this.b == another.b() && this.c == another.c() && this.d == another.d() && this.e == another.e() && this.f == another.f() && this.g == another.g() && this.h == another.h()) {
            return true;
        }
        return false;
    }

    public int f() {
        return this.f;
    }

    public int g() {
        return this.g;
    }

    public int h() {
        return this.h;
    }

    /**
     * Boxes the same eight fields in the same order for bb.a, keeping it in step with equals.
     */
    public int hashCode() {
        return bb.a(Integer.valueOf(this.a), Integer.valueOf(this.b), Boolean.valueOf(this.c), Float.valueOf(this.d), Integer.valueOf(this.e), Integer.valueOf(this.f), Integer.valueOf(this.g), Integer.valueOf(this.h));
    }

    public void writeToParcel(Parcel out, int flags) {
        c_2.a(this, out, flags);
    }
}
