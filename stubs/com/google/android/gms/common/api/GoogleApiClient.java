// Stand-in for Google Play services' GoogleApiClient: not the real library; connect() succeeds at once and
// calls back onConnected on the main thread, as the real client does once the services are bound.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks cb) {
            callbacks.add(cb);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.add(l);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /**
         * build accepts a builder with no API added; the real builder throws
         * IllegalArgumentException for that, while this stub waits until connect() and then
         * reports a failed connection to the failure listeners.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder spec;
    private volatile boolean connected = false;

    private GoogleApiClient(Builder spec) {
        this.spec = spec;
    }

    public Context getContext() {
        return spec.context;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    return;
                }
                if (spec.context == null || spec.apis.isEmpty()) {
                    for (OnConnectionFailedListener l : spec.failedListeners) {
                        l.onConnectionFailed(new ConnectionResult(8));
                    }
                    return;
                }
                connected = true;
                for (ConnectionCallbacks cb : spec.callbacks) {
                    cb.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
