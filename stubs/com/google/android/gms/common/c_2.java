// Stand-in for Google Play services' connection callbacks under the obfuscated name
// (a(Bundle) = onConnected, b() = onDisconnected).
package com.google.android.gms.common;

import android.os.Bundle;

public interface c_2 {
    void a(Bundle connectionHint);

    void b();
}
