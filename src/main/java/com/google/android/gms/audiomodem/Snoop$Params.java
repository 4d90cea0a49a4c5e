/*
 * Carries an int a, an array of Encoding b, two booleans c and d, and a long e as a parcelable
 * value. e_2 is the CREATOR and also writes the object in writeToParcel.
 */
package com.google.android.gms.audiomodem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Parameters for snooping-related operations.
 */
public class Snoop$Params implements SafeParcelable {
    public static final Parcelable.Creator<Snoop$Params> CREATOR = new e_2();
    private final int a;
    private final Encoding[] b;
    private final boolean c;
    private final boolean d;
    private final long e;

    /**
     * The array is stored as given and b() returns that same array, so later changes to it by
     * either side show in this object.
     */
    Snoop$Params(int versionCode, Encoding[] encodings, boolean recordAudio, boolean playAudio,
                 long durationMillis) {
        this.a = versionCode;
        this.b = encodings;
        this.c = recordAudio;
        this.d = playAudio;
        this.e = durationMillis;
    }

    int a() {
        return this.a;
    }

    public Encoding[] b() {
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

    public long e() {
        return this.e;
    }

    public void writeToParcel(Parcel out, int flags) {
        e_2.a(this, out, flags);
    }
}
