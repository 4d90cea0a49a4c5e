// Stand-in for Google Play services' LocationClient under its plain name; the work is in d_2,
// the same class under its obfuscated name.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.c_2;

public class LocationClient extends d_2 {
    public LocationClient(Context context, c_2 callbacks, com.google.android.gms.common.d_2 failedListener) {
        super(context, callbacks, failedListener);
    }
}
