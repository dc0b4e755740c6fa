// Stand-in for Google Play services' FusedLocationProviderApi: not the real library; hands every call on to
// Android's own LocationManager (GPS and network for high accuracy, network for balanced, passive for low power).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        Location best = null;
        try {
            LocationManager lm = manager(client);
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        return best;
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        removeLocationUpdates(client, listener);
        String[] providers;
        switch (request.priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                providers = new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
                break;
            case LocationRequest.PRIORITY_LOW_POWER:
                providers = new String[] { LocationManager.PASSIVE_PROVIDER };
                break;
            default:
                providers = new String[] { LocationManager.NETWORK_PROVIDER };
                break;
        }
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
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
        LocationManager lm = manager(client);
        for (String provider : providers) {
            if (lm.getAllProviders().contains(provider)) {
                // Updates come at most every fastestInterval on the main looper, and the request's
                // interval is not used. The real API aims for that interval and calls back on the
                // calling thread's looper.
                lm.requestLocationUpdates(provider, request.fastestInterval, request.smallestDisplacement, forward,
                        Looper.getMainLooper());
            }
        }
        listeners.put(listener, forward);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager(client).removeUpdates(forward);
        }
    }
}
