/*
 * Carries an int a and an array of Encoding b as a parcelable value. g_2 is the CREATOR and also
 * writes the object in writeToParcel.
 */
package com.google.android.gms.audiomodem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Parameters for receiving tokens.
 */
public class TokenReceiver$Params implements SafeParcelable {
    public static final Parcelable.Creator<TokenReceiver$Params> CREATOR = new g_2();
    private final int a;
    private final Encoding[] b;

    /**
     * The array is kept as passed, and b() returns that same reference.
     */
    TokenReceiver$Params(int versionCode, Encoding[] encodings) {
        this.a = versionCode;
        this.b = encodings;
    }

    int a() {
        return this.a;
    }

    public Encoding[] b() {
        return this.b;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        g_2.a(this, out, flags);
    }
}
