/*
 * Moves DecodedToken into and out of a Parcel. The static a writes its three fields under ids 1 to
 * 3, and a(Parcel) reads ids back up to the recorded end and builds the token. createFromParcel
 * and newArray forward to the typed overloads.
 */
package com.google.android.gms.audiomodem;

import android.os.Parcel;
import android.os.Parcelable;

public final class a_2 implements Parcelable.Creator {
    static void a(DecodedToken target, Parcel dest, int flags) {
        // start is handed back in the final call after all fields, so every field write must stay
        // between the two.
        int start = com.google.android.gms.common.internal.safeparcel.c_2.a(dest);
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 1, target.a());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 2, target.b(), false);
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 3, target.c());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, start);
    }

    /**
     * Absent ids leave these defaults, 0 or null, in the token.
     */
    public DecodedToken a(Parcel in) {
        int rate = 0;
        int end = com.google.android.gms.common.internal.safeparcel.a_2.b(in);
        int version = 0;
        byte[] data = null;
        while (in.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.safeparcel.a_2.a(in);
            // Only ids 1 to 3 are used; any other id goes to the default branch and changes no
            // field.
            switch (com.google.android.gms.common.internal.safeparcel.a_2.a(header)) {
                case 1:
                    version = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                case 2:
                    data = com.google.android.gms.common.internal.safeparcel.a_2.p(in, header);
                    break;
                case 3:
                    rate = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.a_2.b(in, header);
                    break;
            }
        }
        // Building needs the read to stop exactly at end; a position past end throws.
        if (in.dataPosition() == end) {
            return new DecodedToken(version, data, rate);
        }
        throw new com.google.android.gms.common.internal.safeparcel.b_2("Overread allowed size end=" + end, in);
    }

    public DecodedToken[] a(int size) {
        return new DecodedToken[size];
    }

    public Object createFromParcel(Parcel in) {
        return a(in);
    }

    public Object[] newArray(int size) {
        return a(size);
    }
}
