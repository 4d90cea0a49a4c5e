/*
 * Parcels MessageFilter$a values as six numbered fields: an int, two strings, an AccessKey, a long
 * and a People object. The writer takes field 1 from the method a() and fields 2 to 6 from the
 * fields a to e. The reader collects them by number and passes them to the constructor in number
 * order.
 */
package com.google.android.gms.location.copresence;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a_2;
import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;

public final class MessageFilterEntryCreator implements Parcelable.Creator {
    /**
     * Field 1 comes from the method a(), while field 2 comes from the field named a; these are
     * separate members. The nested AccessKey and People values receive the same flags this method
     * was given.
     */
    static void writeMessageFilterEntry(MessageFilter$a entry, Parcel parcel, int flags) {
        int start = c_2.a(parcel);
        c_2.a(parcel, 1, entry.a());
        c_2.a(parcel, 2, entry.a, false);
        c_2.a(parcel, 3, entry.b, false);
        c_2.a(parcel, 4, entry.c, flags, false);
        c_2.a(parcel, 5, entry.d);
        c_2.a(parcel, 6, entry.e, flags, false);
        c_2.a(parcel, start);
    }

    /**
     * Missing fields keep their defaults. For example, a block with only fields 2 and 5 gives
     * intField1 0, stringField3 null, accessKey null, people null, and the two values that were
     * present. Unknown numbers go to the default branch.
     */
    public MessageFilter$a readMessageFilterEntry(Parcel parcel) {
        int end = a_2.b(parcel);
        long longField5 = 0;
        People people = null;
        AccessKey accessKey = null;
        String stringField3 = null;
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
                    stringField3 = a_2.m(parcel, header);
                    break;
                case 4:
                    accessKey = a_2.a(parcel, header, AccessKey.CREATOR);
                    break;
                case 5:
                    longField5 = a_2.h(parcel, header);
                    break;
                case 6:
                    people = a_2.a(parcel, header, People.CREATOR);
            }
        }
        // Reading must end exactly at end; overshooting throws instead of returning the entry.
        if (parcel.dataPosition() != end) {
            throw new b_2("Overread allowed size end=" + end, parcel);
        }
        return new MessageFilter$a(intField1, stringField2, stringField3, accessKey, longField5, people);
    }

    public MessageFilter$a[] newMessageFilterEntryArray(int size) {
        return new MessageFilter$a[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.readMessageFilterEntry(parcel);
    }

    public Object[] newArray(int size) {
        return this.newMessageFilterEntryArray(size);
    }
}
