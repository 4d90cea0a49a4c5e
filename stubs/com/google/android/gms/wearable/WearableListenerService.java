// Stand-in for Google Play services' WearableListenerService: the service a node's messages are
// delivered to (see MessageBus). onMessageReceived is the real name; a(j_2) the obfuscated one,
// which the default onMessageReceived hands each message on to.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    public static final String BIND_LISTENER_INTENT_ACTION =
            "com.google.android.gms.wearable.BIND_LISTENER";

    @Override
    public IBinder onBind(Intent intent) {
        // Always null, where the real service returns a binder for BIND_LISTENER.
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
        a((j_2) messageEvent);
    }

    public void a(j_2 messageEvent) {
    }
}
