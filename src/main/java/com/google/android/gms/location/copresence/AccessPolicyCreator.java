/*
 * Converts AccessPolicy objects to and from a Parcel as a block of nine numbered fields.
 * writeAccessPolicy writes fields 1 to 9 from the policy's accessors between an opening call and a
 * closing call. readAccessPolicy walks the same block, stores each value under its field number,
 * and then builds a new AccessPolicy from those values. The Parcelable.Creator methods pass
 * straight through to the typed read and array methods.
 */
package com.google.android.gms.location.copresence;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a_2;
import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;
import com.google.android.gms.common.people.data.Audience;

public final class AccessPolicyCreator implements Parcelable.Creator {
    /**
     * Each field number here must match the case that reads it in readAccessPolicy, because the
     * reader picks the constructor argument by number alone. All fields must be written between
     * the call that yields start and the final call that takes start back.
     */
    static void writeAccessPolicy(AccessPolicy policy, Parcel parcel, int flags) {
        int start = c_2.a(parcel);
        c_2.a(parcel, 1, policy.a());
        c_2.a(parcel, 2, policy.b());
        c_2.a(parcel, 3, policy.c(), false);
        c_2.a(parcel, 4, policy.d());
        c_2.a(parcel, 5, policy.e(), flags, false);
        c_2.a(parcel, 6, policy.f(), flags, false);
        c_2.a(parcel, 7, policy.g());
        c_2.a(parcel, 8, policy.h());
        c_2.a(parcel, 9, policy.i(), flags, false);
        c_2.a(parcel, start);
    }

    /**
     * Fields may arrive in any order. An absent field keeps its default of 0 or null, a repeated
     * number keeps the last value, and numbers outside 1 to 9 fall into the default branch. For
     * example, a block holding only fields 1 and 3 gives a policy with both int fields 7 and 8 at
     * 0, longField4 at 0 and every object field null.
     */
    public AccessPolicy readAccessPolicy(Parcel parcel) {
        int end = a_2.b(parcel);
        AclResourceId aclResourceId = null;
        int intField8 = 0;
        AccessLock accessLock = null;
        int intField7 = 0;
        Audience audience = null;
        String stringField3 = null;
        long longField4 = 0;
        int intField2 = 0;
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
                    intField2 = a_2.f(parcel, header);
                    break;
                case 3:
                    stringField3 = a_2.m(parcel, header);
                    break;
                case 4:
                    longField4 = a_2.h(parcel, header);
                    break;
                case 5:
                    accessLock = a_2.a(parcel, header, AccessLock.CREATOR);
                    break;
                case 6:
                    audience = a_2.a(parcel, header, Audience.CREATOR);
                    break;
                case 7:
                    intField7 = a_2.f(parcel, header);
                    break;
                case 8:
                    intField8 = a_2.f(parcel, header);
                    break;
                case 9: {
                    aclResourceId = a_2.a(parcel, header, AclResourceId.CREATOR);
                }
            }
        }
        // The loop stops as soon as the position reaches or passes end. Ending past end is
        // reported as an error rather than returning the object.
        if (parcel.dataPosition() != end) {
            throw new b_2("Overread allowed size end=" + end, parcel);
        }
        return new AccessPolicy(intField1, intField2, stringField3, longField4, accessLock, audience, intField7, intField8, aclResourceId);
    }

    public AccessPolicy[] newAccessPolicyArray(int size) {
        return new AccessPolicy[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.readAccessPolicy(parcel);
    }

    public Object[] newArray(int size) {
        return this.newAccessPolicyArray(size);
    }
}
