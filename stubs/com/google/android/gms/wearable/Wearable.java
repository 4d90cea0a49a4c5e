// Stand-in for Google Play services' Wearable entry point: the API to add to a GoogleApiClient,
// and the node and message APIs, both served by the in-process MessageBus.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api API = new Api("Wearable.API");

    public static final NodeApi NodeApi = new MessageBus();

    public static final MessageApi MessageApi = (MessageBus) NodeApi;

    private Wearable() {
    }
}
