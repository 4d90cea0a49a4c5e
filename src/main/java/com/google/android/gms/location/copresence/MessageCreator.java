/*
 * Parcels Message objects as four numbered fields: an int, two strings and a byte array.
 * writeMessage emits them in order 1 to 4. readMessage collects them by number in any order and
 * passes them to the Message constructor in that same order. The Creator methods only forward to
 * the typed methods.
 */
package com.google.android.gms.location.copresence;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a_2;
import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;

public final class MessageCreator implements Parcelable.Creator {
    static void writeMessage(Message message, Parcel parcel, int flags) {
        int start = c_2.a(parcel);
        c_2.a(parcel, 1, message.a());
        c_2.a(parcel, 2, message.b(), false);
        c_2.a(parcel, 3, message.c(), false);
        c_2.a(parcel, 4, message.d(), false);
        c_2.a(parcel, start);
    }

    /**
     * Field 4 is read as a byte array with its own reader call. If that field is missing, the
     * array stays null and is not replaced by an empty one. Missing strings stay null and a
     * missing field 1 stays 0.
     */
    public Message readMessage(Parcel parcel) {
        int end = a_2.b(parcel);
        byte[] bytes = null;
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
                    bytes = a_2.p(parcel, header);
                }
        }
        // A final position past end means the fields overran the block, so an error is thrown.
        if (parcel.dataPosition() != end) {
            throw new b_2("Overread allowed size end=" + end, parcel);
        }
        return new Message(intField1, stringField2, stringField3, bytes);
    }

    public Message[] newMessageArray(int size) {
        return new Message[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.readMessage(parcel);
    }

    public Object[] newArray(int size) {
        return this.newMessageArray(size);
    }
}
