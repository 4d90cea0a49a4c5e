/*
 * Holds an int a, a byte array b and an int c as a parcelable value whose fields cannot be
 * reassigned after construction. writeToParcel passes itself to a_2.a, and the CREATOR, an a_2,
 * rebuilds it from a Parcel.
 */
package com.google.android.gms.audiomodem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * A decoded token.
 */
public class DecodedToken implements SafeParcelable {
    public static final Parcelable.Creator<DecodedToken> CREATOR;
    private final int a;
    private final byte[] b;
    private final int c;

    static {
        CREATOR = new a_2();
    }

    /**
     * Package-private, so instances come from a_2 or other code in this package.
     */
    DecodedToken(int version, byte[] data, int rate) {
        this.a = version;
        this.b = data;
        this.c = rate;
    }

    int a() {
        return this.a;
    }

    public byte[] b() {
        return this.b;
    }

    public int c() {
        return this.c;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        a_2.a(this, parcel, flags);
    }
}
