// Stand-in for Google Play services.
// connect() reports onConnected on the main looper, or onConnectionFailed with the result set by failConnectionsWith.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the abstract Play services class, this one is concrete and never binds to a service.
 */
public class GoogleApiClient {
    private static ConnectionResult connectionFailure;
    private final Builder builder;
    private boolean connected;

    private GoogleApiClient(Builder builder) { this.builder = builder; }

    /** Test hook: following connects fail with this result; null makes them succeed. */
    public static void failConnectionsWith(ConnectionResult result) { connectionFailure = result; }

    public void connect() {
        final ConnectionResult failure = connectionFailure;
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = failure == null;
            if (connected) {
                for (ConnectionCallbacks c : builder.callbacks) c.onConnected(null);
            } else {
                for (OnConnectionFailedListener l : builder.failedListeners) l.onConnectionFailed(failure);
            }
        });
    }

    public void disconnect() { connected = false; }

    public boolean isConnected() { return connected; }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        /**
         * APIs and the Context are ignored, and build never requires an API, unlike Play services,
         * which rejects a client with none added.
         */
        public Builder addApi(Api api) { return this; }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); return this; }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { failedListeners.add(l); return this; }

        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }
}
