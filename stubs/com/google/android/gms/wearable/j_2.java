// Stand-in for Google Play services' wearable MessageEvent under its obfuscated name
// (a() = getPath, b() = getSourceNodeId).
package com.google.android.gms.wearable;

public interface j_2 {
    String a();

    String b();
}
