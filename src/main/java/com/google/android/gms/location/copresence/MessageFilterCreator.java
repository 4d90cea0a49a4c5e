/*
 * Parcels a MessageFilter as an int field 1 and a list field 2. The writer emits the list with a
 * call different from the one used for single values, and the reader rebuilds it as an ArrayList
 * using MessageFilter$app.ids.CREATOR for each element. The Creator methods delegate to the typed
 * methods.
 */
package com.google.android.gms.location.copresence;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a_2;
import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;

import java.util.ArrayList;

public final class MessageFilterCreator implements Parcelable.Creator {
    static void writeMessageFilter(MessageFilter messageFilter, Parcel parcel, int flags) {
        int start = c_2.a(parcel);
        c_2.a(parcel, 1, messageFilter.a());
        c_2.b(parcel, 2, messageFilter.b(), false);
        c_2.a(parcel, start);
    }

    /**
     * If field 2 never appears, entries stays null, so the filter is built with a null list rather
     * than an empty one. A repeated field 2 replaces the earlier list.
     */
    public MessageFilter readMessageFilter(Parcel parcel) {
        int end = a_2.b(parcel);
        int intField1 = 0;
        ArrayList entries = null;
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
                    entries = a_2.c(parcel, header, MessageFilter$app.ids.CREATOR);
            }
        }
        // Ending past end raises an error naming the limit.
        if (parcel.dataPosition() != end) {
            throw new b_2("Overread allowed size end=" + end, parcel);
        }
        return new MessageFilter(intField1, entries);
    }

    public MessageFilter[] newMessageFilterArray(int size) {
        return new MessageFilter[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.readMessageFilter(parcel);
    }

    public Object[] newArray(int size) {
        return this.newMessageFilterArray(size);
    }
}
