/*
 * Pairs a version a and a type number b with two parameter sets, a DsssEncoding in c and a
 * DtmfEncoding in d. The value of b selects which set takes part in equals and hashCode. CREATOR
 * and writeToParcel both use d_2.
 */
package com.google.android.gms.audiomodem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.bb;

/**
 * A representation of an encoding system that can be used by a broadcaster or receiver.
 */
public class Encoding implements SafeParcelable {
    public static final Parcelable.Creator<Encoding> CREATOR;
    private final int a;
    private final int b;
    private final DsssEncoding c;
    private final DtmfEncoding d;

    static {
        CREATOR = new d_2();
    }

    Encoding(int versionCode, int encodingType, DsssEncoding dsssEncoding, DtmfEncoding dtmfEncoding) {
        this.a = versionCode;
        this.b = encodingType;
        this.c = dsssEncoding;
        this.d = dtmfEncoding;
    }

    int a() {
        return this.a;
    }

    public int b() {
        return this.b;
    }

    public DsssEncoding c() {
        return this.c;
    }

    public DtmfEncoding d() {
        return this.d;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof Encoding)) {
            return false;
        }
        Encoding another = (Encoding) that;
        // Type 0 compares the DSSS parameters, type 1 the DTMF parameters.
        if (this.a != another.a() || this.b != another.b() || (this.b == 0 && !bb.a(this.c, another.c()))) {
            return false;
        }
        // At this point a and b match and, for type 0, c matched too. For type 1, d decides; for
        // any other type, c and d are not compared at all.
        if (this.b != 1 || bb.a(this.d, another.d())) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Mirrors equals: the bb.a value for a and b, plus the hash of d only for type 1 and of c
        // only for type 0. With b equal to 2, neither set is added.
        return (this.b == 1 ? this.d.hashCode() : 0) + (bb.a(new Object[]{Integer.valueOf(this.a), Integer.valueOf(this.b)}) + (this.b == 0 ? this.c.hashCode() : 0));
    }

    public void writeToParcel(Parcel out, int flags) {
        d_2.a(this, out, flags);
    }
}
