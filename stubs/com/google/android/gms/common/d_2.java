// Stand-in for Google Play services' connection-failed listener under the obfuscated name
// (a(a_2) = onConnectionFailed).
package com.google.android.gms.common;

public interface d_2 {
    void a(a_2 result);
}
