/*
 * Converts OptInParams to and from a parcel block of eight numbered fields: ints at 1, 3, 4, 5 and
 * 6, and strings at 2, 7 and 8. writeOptInParams emits them in number order. readOptInParams
 * accepts them in any order and hands them to the constructor in number order. The Creator methods
 * forward to the typed methods.
 */
package com.google.android.gms.location.copresence;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a_2;
import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;

public final class OptInParamsCreator implements Parcelable.Creator {
    static void writeOptInParams(OptInParams optInParams, Parcel parcel, int flags) {
        int start = c_2.a(parcel);
        c_2.a(parcel, 1, optInParams.a());
        c_2.a(parcel, 2, optInParams.b(), false);
        c_2.a(parcel, 3, optInParams.c());
        c_2.a(parcel, 4, optInParams.d());
        c_2.a(parcel, 5, optInParams.e());
        c_2.a(parcel, 6, optInParams.f());
        c_2.a(parcel, 7, optInParams.g(), false);
        c_2.a(parcel, 8, optInParams.h(), false);
        c_2.a(parcel, start);
    }

    /**
     * end is computed after some locals are set, which is harmless because setting locals does not
     * move the parcel. What matters is that end is taken before the loop. Fields 3 to 6 are all
     * ints, so swapping two of them in one method alone would mix up values without raising any
     * error.
     */
    public OptInParams readOptInParams(Parcel parcel) {
        String stringField8 = null;
        int intField6 = 0;
        int end = a_2.b(parcel);
        String stringField7 = null;
        int intField5 = 0;
        int intField4 = 0;
        int intField3 = 0;
        String stringField2 = null;
        int intField1 = 0;
        while (parcel.dataPosition() < end) {
            int header = a_2.a(parcel);
            switch (a_2.a(header)) {
                default:
                    a_2.b(parcel, header);
                    break;
                case 1:
                    intField1 = a_2.f(parcel, header);
                    break;
                case 2:
                    stringField2 = a_2.m(parcel, header);
                    break;
                case 3:
                    intField3 = a_2.f(parcel, header);
                    break;
                case 4:
                    intField4 = a_2.f(parcel, header);
                    break;
                case 5:
                    intField5 = a_2.f(parcel, header);
                    break;
                case 6:
                    intField6 = a_2.f(parcel, header);
                    break;
                case 7:
                    stringField7 = a_2.m(parcel, header);
                    break;
                case 8:
                    stringField8 = a_2.m(parcel, header);
                }
        }
        // A position past end after the loop is treated as a malformed block and raises an error.
        if (parcel.dataPosition() != end) {
            throw new b_2("Overread allowed size end=" + end, parcel);
        }
        return new OptInParams(intField1, stringField2, intField3, intField4, intField5, intField6, stringField7, stringField8);
    }

    public OptInParams[] newOptInParamsArray(int size) {
        return new OptInParams[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.readOptInParams(parcel);
    }

    public Object[] newArray(int size) {
        return this.newOptInParamsArray(size);
    }
}
