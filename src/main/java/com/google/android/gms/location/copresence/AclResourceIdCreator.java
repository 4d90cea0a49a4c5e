/*
 * Writes and reads AclResourceId as a parcel block of four numbered fields: one int and three
 * strings. writeAclResourceId and readAclResourceId must agree on the numbering 1 to 4, because
 * the reader matches each value to a constructor argument only by that number. createFromParcel
 * and newArray delegate to the typed methods.
 */
package com.google.android.gms.location.copresence;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a_2;
import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;

public final class AclResourceIdCreator implements Parcelable.Creator {
    static void writeAclResourceId(AclResourceId aclResourceId, Parcel parcel, int flags) {
        int start = c_2.a(parcel);
        c_2.a(parcel, 1, aclResourceId.a());
        c_2.a(parcel, 2, aclResourceId.b(), false);
        c_2.a(parcel, 3, aclResourceId.c(), false);
        c_2.a(parcel, 4, aclResourceId.d(), false);
        c_2.a(parcel, start);
    }

    /**
     * A missing string stays null and a missing field 1 stays 0. Unknown numbers go to the default
     * branch, and a repeated number overwrites the earlier value. Case 4 has no break, which
     * changes nothing because it is the last case.
     */
    public AclResourceId readAclResourceId(Parcel parcel) {
        int end = a_2.b(parcel);
        int intField1 = 0;
        String stringField4 = null;
        String stringField3 = null;
        String stringField2 = null;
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
                    stringField4 = a_2.m(parcel, header);
                }
        }
        // If reading moved the position past end, the block is rejected with an error instead of a
        // partly built object.
        if (parcel.dataPosition() != end) {
            throw new b_2("Overread allowed size end=" + end, parcel);
        }
        return new AclResourceId(intField1, stringField2, stringField3, stringField4);
    }

    public AclResourceId[] newAclResourceIdArray(int size) {
        return new AclResourceId[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.readAclResourceId(parcel);
    }

    public Object[] newArray(int size) {
        return this.newAclResourceIdArray(size);
    }
}
