/*
 * Holds a version, two flags and two arrays, rules of type oc and conditions of type oa, with
 * value equality and cloning. Parceling goes through PolicyBundleCreator, whose reader calls the
 * package-private constructor. The array getters and clone hand out shallow copies, so callers
 * cannot swap entries in this bundle's arrays, though the elements themselves are shared.
 */
package com.google.android.gms.location.copresence;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.bb;
import com.google.android.gms.internal.oa;
import com.google.android.gms.internal.oc;

import java.util.Arrays;

public class PolicyBundle
implements SafeParcelable,
Cloneable {
    public static final PolicyBundleCreator CREATOR = new PolicyBundleCreator();
    private oa[] conditions;
    private final boolean enabled;
    private final boolean active;
    private oc[] rules;
    private final int version;

    PolicyBundle(int version, boolean enabled, boolean active, oc[] rules, oa[] conditions) {
        this.version = version;
        this.enabled = enabled;
        this.active = active;
        this.rules = rules;
        this.conditions = conditions;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public boolean getActive() {
        return this.active;
    }

    public oc[] getRules() {
        return this.rules == null ? null : (oc[])this.rules.clone();
    }

    /**
     * Builds a new bundle instead of calling super.clone. Each non-null array is copied shallowly
     * and a null array stays null.
     */
    public Object clone() {
        return new PolicyBundle(this.version, this.enabled, this.active, this.rules == null ? null : (oc[])this.rules.clone(), this.conditions != null ? (oa[])this.conditions.clone() : null);
    }

    public oa[] getConditions() {
        return this.conditions == null ? null : (oa[])this.conditions.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getVersion() {
        return this.version;
    }

    /**
     * Two bundles are equal only if they have the same runtime class, version and both flags, and
     * if both arrays match element by element through Arrays.equals. Two null arrays count as
     * equal.
     */
    public boolean equals(Object object) {
        boolean bl = true;
        if (this == object) {
            return bl;
        }
        if (object == null || this.getClass() != object.getClass()) {
            return false;
        }
        PolicyBundle policyBundle = (PolicyBundle)object;
        if (this.version != policyBundle.version) return false;
        if (this.enabled != policyBundle.enabled) return false;
        if (this.active != policyBundle.active) return false;
        if (!Arrays.equals(this.rules, policyBundle.rules)) return false;
        if (Arrays.equals(this.conditions, policyBundle.conditions)) return bl;
        return false;
    }

    /**
     * Uses the same five values that equals compares. Arrays.hashCode reduces each array from its
     * elements, in line with the element-wise test in equals.
     */
    public int hashCode() {
        return bb.a(this.version, this.active, this.enabled, Arrays.hashCode(this.rules), Arrays.hashCode(this.conditions));
    }

    public void writeToParcel(Parcel parcel, int flags) {
        PolicyBundleCreator.writePolicyBundle(this, parcel, flags);
    }
}
