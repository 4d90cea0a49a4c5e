/*
 * Moves DtmfEncoding into and out of a Parcel. The static a writes the eight getter values under
 * ids 1 to 8, in getter order, between an opening and a closing call. a(Parcel) reads headers up
 * to the recorded end, fills a local for each known id and passes them to the constructor.
 * createFromParcel and newArray forward to the typed overloads.
 */
package com.google.android.gms.audiomodem;

import android.os.Parcel;
import android.os.Parcelable;

public final class c_2 implements Parcelable.Creator {
    static void a(DtmfEncoding target, Parcel dest, int flags) {
        // start is passed to the closing call after id 8, so every field write belongs between
        // them.
        int start = com.google.android.gms.common.internal.safeparcel.c_2.a(dest);
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 1, target.a());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 2, target.b());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 3, target.c());
        // Id 4 carries the float d(), which the reader takes with j and passes fourth as
        // amplitude.
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 4, target.d());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 5, target.e());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 6, target.f());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 7, target.g());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 8, target.h());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, start);
    }

    /**
     * Each local starts at 0, false or 0.0f, the value a field keeps when its id is missing.
     */
    public DtmfEncoding a(Parcel in) {
        int gapDuration = 0;
        int end = com.google.android.gms.common.internal.safeparcel.a_2.b(in);
        float amplitude = 0.0f;
        int toneCount = 0;
        int highFrequency = 0;
        int lowFrequency = 0;
        boolean useCrc = false;
        int symbolRate = 0;
        int versionCode = 0;
        while (in.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.safeparcel.a_2.a(in);
            // Id 3 is the single boolean and id 4 the single float; every other known id is an int
            // read with f. Ids outside 1 to 8 go to the default branch.
            switch (com.google.android.gms.common.internal.safeparcel.a_2.a(header)) {
                case 1:
                    versionCode = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                case 2:
                    symbolRate = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                case 3:
                    useCrc = com.google.android.gms.common.internal.safeparcel.a_2.c(in, header);
                    break;
                case 4:
                    amplitude = com.google.android.gms.common.internal.safeparcel.a_2.j(in, header);
                    break;
                case 5:
                    lowFrequency = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                case 6:
                    highFrequency = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                case 7:
                    toneCount = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                case 8:
                    gapDuration = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.a_2.b(in, header);
                    break;
            }
        }
        // A read that stops exactly at end builds the object; one that ran past it throws.
        if (in.dataPosition() == end) {
            return new DtmfEncoding(versionCode, symbolRate, useCrc, amplitude, lowFrequency, highFrequency, toneCount, gapDuration);
        }
        throw new com.google.android.gms.common.internal.safeparcel.b_2("Overread allowed size end=" + end, in);
    }

    /**
     * Backs newArray with a typed array of nulls.
     */
    public DtmfEncoding[] a(int size) {
        return new DtmfEncoding[size];
    }

    public Object createFromParcel(Parcel in) {
        return a(in);
    }

    public Object[] newArray(int size) {
        return a(size);
    }
}
