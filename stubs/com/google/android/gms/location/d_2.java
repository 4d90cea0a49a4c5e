// Stand-in for Google Play services' LocationClient (obfuscated name; LocationClient is the same
// class under its plain name). It hands on to Android's LocationManager, so a location set on the
// device reaches the app: b()/connect() connect (callbacks on the main looper), c() disconnect,
// d()/isConnected(), a() last location, a(LocationRequest, e_2) request updates, a(e_2) remove.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.a_2;
import com.google.android.gms.common.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class d_2 {
    private final Context context;
    private final c_2 callbacks;
    private final com.google.android.gms.common.d_2 failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<e_2, LocationListener> listeners = new HashMap<e_2, LocationListener>();
    private LocationManager locationManager;
    private boolean connected;

    public d_2(Context context, c_2 callbacks, com.google.android.gms.common.d_2 failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void b() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    failedListener.a(new a_2(ConnectionResult.SERVICE_MISSING));
                    return;
                }
                connected = true;
                callbacks.a(null);
            }
        });
    }

    public void connect() {
        b();
    }

    public void c() {
        if (connected) {
            for (LocationListener listener : listeners.values()) {
                locationManager.removeUpdates(listener);
            }
            listeners.clear();
            connected = false;
            callbacks.b();
        }
    }

    public boolean d() {
        return connected;
    }

    public boolean isConnected() {
        return d();
    }

    public Location a() {
        checkConnected();
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public void a(LocationRequest request, final e_2 listener) {
        checkConnected();
        a(listener);
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.a(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : providersFor(request.b())) {
            // The fastest interval, not the interval, is passed as the minimum time, and
            // expiration time and number of updates are never applied, though Play services
            // honours both.
            locationManager.requestLocationUpdates(provider, request.d(), request.g(), forward,
                    Looper.getMainLooper());
        }
        listeners.put(listener, forward);
    }

    public void a(e_2 listener) {
        checkConnected();
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    private List<String> providersFor(int priority) {
        List<String> providers = new ArrayList<String>();
        List<String> all = locationManager.getAllProviders();
        if (priority == LocationRequest.PRIORITY_NO_POWER) {
            providers.add(LocationManager.PASSIVE_PROVIDER);
            return providers;
        }
        if (all.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
        }
    }
}
