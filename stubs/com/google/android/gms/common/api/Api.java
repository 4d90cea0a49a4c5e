// Stand-in for Google Play services' Api: names an API a GoogleApiClient is built with
// (here only Wearable.API).
package com.google.android.gms.common.api;

public final class Api {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}
