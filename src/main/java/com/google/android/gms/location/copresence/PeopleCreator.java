/*
 * Parcels People objects as an int at field 1, a list of strings at field 2 and another int at
 * field 3. writePeople emits the three fields in order. readPeople gathers them by number and
 * builds a new People from them. The Creator methods forward to the typed methods.
 */
package com.google.android.gms.location.copresence;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a_2;
import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;

import java.util.ArrayList;

public final class PeopleCreator implements Parcelable.Creator {
    static void writePeople(People people, Parcel parcel, int flags) {
        int start = c_2.a(parcel);
        c_2.a(parcel, 1, people.a());
        c_2.a(parcel, 2, people.b(), false);
        c_2.a(parcel, 3, people.c());
        c_2.a(parcel, start);
    }

    /**
     * names stays null when field 2 is absent. Otherwise it is the ArrayList<String> that the
     * reader returns for that field. Missing int fields stay 0, and a repeated number keeps its
     * last value.
     */
    public People readPeople(Parcel parcel) {
        ArrayList<String> names = null;
        int end = a_2.b(parcel);
        int intField3 = 0;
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
                    names = a_2.y(parcel, header);
                    break;
                case 3:
                    intField3 = a_2.f(parcel, header);
            }
        }
        // Overshooting end is reported as an error.
        if (parcel.dataPosition() != end) {
            throw new b_2("Overread allowed size end=" + end, parcel);
        }
        return new People(intField1, names, intField3);
    }

    public People[] newPeopleArray(int size) {
        return new People[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.readPeople(parcel);
    }

    public Object[] newArray(int size) {
        return this.newPeopleArray(size);
    }
}
