// Stand-in for Google Play services' location listener under the obfuscated name
// (a(Location) = onLocationChanged).
package com.google.android.gms.location;

import android.location.Location;

public interface e_2 {
    void a(Location location);
}
