// Stand-in for Google Play services' ConnectionResult under its obfuscated name
// (b() = isSuccess, c() = getErrorCode).
package com.google.android.gms.common;

public class a_2 extends ConnectionResult {
    public a_2(int errorCode) {
        super(errorCode);
    }

    public boolean b() {
        return isSuccess();
    }

    public int c() {
        return getErrorCode();
    }
}
