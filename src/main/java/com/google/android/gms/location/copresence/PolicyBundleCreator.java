/*
 * Parcels PolicyBundle as a block of numbered fields: version at 1000, the two flags at 2 and 3,
 * and the rule and condition arrays at 7 and 8. writePolicyBundle reads the bundle through its
 * getters. readPolicyBundle gathers fields by number and then calls the bundle's package-private
 * constructor. The Creator methods delegate to the typed methods.
 */
package com.google.android.gms.location.copresence;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a_2;
import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;
import com.google.android.gms.internal.oa;
import com.google.android.gms.internal.oc;

public final class PolicyBundleCreator implements Parcelable.Creator {
    /**
     * The version uses number 1000, apart from the small numbers, and readPolicyBundle has a
     * matching case. Because getRules and getConditions return copies, writing never touches the
     * bundle's own arrays.
     */
    static void writePolicyBundle(PolicyBundle policyBundle, Parcel parcel, int flags) {
        int start = c_2.a(parcel);
        c_2.a(parcel, 1000, policyBundle.getVersion());
        c_2.a(parcel, 2, policyBundle.getEnabled());
        c_2.a(parcel, 3, policyBundle.getActive());
        c_2.a(parcel, 7, policyBundle.getRules(), flags, false);
        c_2.a(parcel, 8, policyBundle.getConditions(), flags, false);
        c_2.a(parcel, start);
    }

    /**
     * Missing flags default to false, missing arrays to null and a missing version to 0. For
     * example, a block holding only field 2 set to true gives version 0, enabled true, active
     * false and both arrays null. Numbers 1 and 4 to 6 are not read here and go to the default
     * branch.
     */
    public PolicyBundle readPolicyBundle(Parcel parcel) {
        int end = a_2.b(parcel);
        int version = 0;
        oa[] conditions = null;
        boolean active = false;
        oc[] rules = null;
        boolean enabled = false;
        while (parcel.dataPosition() < end) {
            int header = a_2.a(parcel);
            switch (a_2.a(header)) {
                default:
                    a_2.b(parcel, header);
                    break;
                case 2:
                    enabled = a_2.c(parcel, header);
                    break;
                case 3:
                    active = a_2.c(parcel, header);
                    break;
                case 7:
                    rules = a_2.b(parcel, header, oc.CREATOR);
                    break;
                case 8:
                    conditions = a_2.b(parcel, header, oa.CREATOR);
                    break;
                case 1000:
                    version = a_2.f(parcel, header);
                }
        }
        // Reading past end throws rather than returning a bundle built from an overrun block.
        if (parcel.dataPosition() != end) {
            throw new b_2("Overread allowed size end=" + end, parcel);
        }
        return new PolicyBundle(version, enabled, active, rules, conditions);
    }

    public PolicyBundle[] newPolicyBundleArray(int size) {
        return new PolicyBundle[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.readPolicyBundle(parcel);
    }

    public Object[] newArray(int size) {
        return this.newPolicyBundleArray(size);
    }
}
