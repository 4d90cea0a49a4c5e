/*
 * Carries an int a, a byte array b, an int c and an array of Encoding d as a parcelable value. f_2
 * is the CREATOR and also writes the object in writeToParcel.
 */
package com.google.android.gms.audiomodem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Parameters for broadcasting a token.
 */
public class TokenBroadcaster$Params implements SafeParcelable {
    public static final Parcelable.Creator<TokenBroadcaster$Params> CREATOR = new f_2();
    private final int a;
    private final byte[] b;
    private final int c;
    private final Encoding[] d;

    /**
     * Both arrays are kept as given, and b() and d() return the same references with no copy.
     */
    TokenBroadcaster$Params(int versionCode, byte[] token, int repeatCount, Encoding[] encodings) {
        this.a = versionCode;
        this.b = token;
        this.c = repeatCount;
        this.d = encodings;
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

    public Encoding[] d() {
        return this.d;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        f_2.a(this, out, flags);
    }
}
