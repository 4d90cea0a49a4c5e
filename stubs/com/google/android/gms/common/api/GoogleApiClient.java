// Stand-in for Google Play services' GoogleApiClient, under its real names and the obfuscated
// ones the code also calls (a(long, TimeUnit) = blockingConnect, c() = disconnect,
// d() = isConnected). Connecting needs no service here: it succeeds when an API was added, and
// the connection callbacks run at once on the connecting thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners =
                new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new ArrayList<Api>(builder.apis);
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    /** The context the client was built with (the wearable stand-in finds its node by it). */
    public Context getContext() {
        return context;
    }

    public void connect() {
        blockingConnect(0, TimeUnit.MILLISECONDS);
    }

    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        return a(timeout, unit);
    }

    /**
     * The timeout is ignored because nothing waits here; Play services returns a timeout result
     * when the time runs out.
     */
    public a_2 a(long timeout, TimeUnit unit) {
        if (connected) {
            return new a_2(ConnectionResult.SUCCESS);
        }
        // With no API, this stub lets build() succeed and fails only on connect, while the real
        // Builder.build() throws IllegalArgumentException.
        if (apis.isEmpty()) {
            a_2 result = new a_2(ConnectionResult.SERVICE_MISSING);
            for (OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(result);
            }
            return result;
        }
        connected = true;
        for (ConnectionCallbacks listener : callbacks) {
            listener.onConnected(null);
        }
        return new a_2(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        connected = false;
    }

    public void c() {
        disconnect();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean d() {
        return isConnected();
    }
}
