/*
 * Moves DsssEncoding into and out of a Parcel. The static a writes the thirteen getter values
 * under ids 1 to 13, in getter order, between an opening call and a closing call that is given its
 * result. a(Parcel) reads headers until the recorded end, assigns each known id to its local, and
 * calls the constructor with the locals in parameter order. createFromParcel and newArray are the
 * Parcelable.Creator methods and forward to the typed overloads.
 */
package com.google.android.gms.audiomodem;

import android.os.Parcel;
import android.os.Parcelable;

public final class b_2 implements Parcelable.Creator {
    static void a(DsssEncoding target, Parcel dest, int flags) {
        // The returned start goes into the closing call at the end, so new fields must be written
        // before that call.
        int start = com.google.android.gms.common.internal.safeparcel.c_2.a(dest);
        // Each id must match its case in a(Parcel). For example, id 7 carries g(), which the
        // reader stores as amplitude and passes seventh to the constructor.
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 1, target.a());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 2, target.b());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 3, target.c());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 4, target.d());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 5, target.e());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 6, target.f());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 7, target.g());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 8, target.h());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 9, target.i());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 10, target.j());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 11, target.k());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 12, target.l());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, 13, target.m());
        com.google.android.gms.common.internal.safeparcel.c_2.a(dest, start);
    }

    /**
     * Locals start at 0, false or 0.0f, so an id missing from the parcel leaves that default in
     * the result.
     */
    public DsssEncoding a(Parcel in) {
        int repeatCount = 0;
        int end = com.google.android.gms.common.internal.safeparcel.a_2.b(in);
        int guardLength = 0;
        boolean useFec = false;
        boolean useInterleaving = false;
        int preambleLength = 0;
        int symbolCount = 0;
        float noiseFloor = 0.0f;
        int carrierFrequency = 0;
        float amplitude = 0.0f;
        int spreadingFactor = 0;
        int chipsPerSymbol = 0;
        int sampleRate = 0;
        int versionCode = 0;
        while (in.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.safeparcel.a_2.a(in);
            // Ints are read with f, booleans (ids 3 and 4) with c, and floats (ids 7 and 9) with
            // j, matching each field's type. Any id other than 1 to 13 takes the default branch.
            switch (com.google.android.gms.common.internal.safeparcel.a_2.a(header)) {
                case 1:
                    versionCode = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                case 2:
                    sampleRate = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                case 3:
                    useFec = com.google.android.gms.common.internal.safeparcel.a_2.c(in, header);
                    break;
                case 4:
                    useInterleaving = com.google.android.gms.common.internal.safeparcel.a_2.c(in, header);
                    break;
                case 5:
                    chipsPerSymbol = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                case 6:
                    spreadingFactor = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                case 7:
                    amplitude = com.google.android.gms.common.internal.safeparcel.a_2.j(in, header);
                    break;
                case 8:
                    carrierFrequency = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                case 9:
                    noiseFloor = com.google.android.gms.common.internal.safeparcel.a_2.j(in, header);
                    break;
                case 10:
                    symbolCount = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                case 11:
                    preambleLength = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                case 12:
                    guardLength = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                case 13:
                    repeatCount = com.google.android.gms.common.internal.safeparcel.a_2.f(in, header);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.a_2.b(in, header);
                    break;
            }
        }
        // The loop exits once the position is at or past end. Only an exact match builds the
        // object; otherwise it throws with end in the message.
        if (in.dataPosition() == end) {
            // The locals are declared in a different order, so what counts is that this argument
            // list matches the constructor.
            return new DsssEncoding(versionCode, sampleRate, useFec, useInterleaving, chipsPerSymbol, spreadingFactor, amplitude, carrierFrequency, noiseFloor, symbolCount, preambleLength, guardLength, repeatCount);
        }
        throw new com.google.android.gms.common.internal.safeparcel.b_2("Overread allowed size end=" + end, in);
    }

    /**
     * Used by newArray; returns an array of nulls of the requested size.
     */
    public DsssEncoding[] a(int size) {
        return new DsssEncoding[size];
    }

    public Object createFromParcel(Parcel in) {
        return a(in);
    }

    public Object[] newArray(int size) {
        return a(size);
    }
}
