/*
 * Gives Play-services-style listeners location fixes from the platform LocationManager.
 * requestLocationUpdates registers one Subscription with each enabled provider except the passive
 * one and returns it as the handle that removeLocationUpdates unregisters. Every fix a
 * Subscription receives is stored in lastLocation before it is passed on. getLastLocation compares
 * that stored fix with each provider's last-known location and keeps the newest by time.
 */
package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;

import via.rider.ViaRiderApplication;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;

/** Device location fixes from the platform LocationManager, for Play-services-style listeners. */
public class LocationUpdater {
    private static final ViaLogger logger = ViaLogger.getLogger(LocationUpdater.class);

    private static LocationUpdater instance;

    private final Context context;
    private final LocationManager locationManager;
    private Location lastLocation;

    private LocationUpdater(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationUpdater getInstance() {
        Context applicationContext = ViaRiderApplication.getInstance().getApplicationContext();
        // The instance is rebuilt whenever the application context differs, so that its
        // LocationManager always belongs to the current application.
        if (instance == null || instance.context != applicationContext) {
            instance = new LocationUpdater(applicationContext);
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public LocationCallback requestLocationUpdates(LocationListener listener, long intervalMillis) {
        Subscription subscription = new Subscription(listener);
        // Only providers enabled at this moment are registered; a provider enabled later gets
        // nothing from this call. A minimum distance of 0 passes every update, and updates are
        // delivered on the main looper.
        for (String provider : locationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                try {
                    locationManager.requestLocationUpdates(provider, intervalMillis, 0f, subscription, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // A provider without permission is skipped, and the others still register.
                    logger.warning("No permission for location updates from " + provider);
                }
            }
        }
        return subscription;
    }

    public void removeLocationUpdates(LocationCallback callback) {
        // Handles of any other LocationCallback type are ignored.
        if (callback instanceof Subscription) {
            locationManager.removeUpdates((Subscription) callback);
        }
    }

    public void requestLastLocation(ActionCallback<Location> callback) {
        callback.call(getLastLocation());
    }

    @SuppressLint("MissingPermission")
    public Location getLastLocation() {
        // Starting from the stored fix means a subscription's fix wins unless a provider's cached
        // fix is strictly newer.
        Location best = lastLocation;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                logger.warning("No permission for the last location from " + provider);
            }
        }
        return best;
    }

    private class Subscription extends LocationCallback implements android.location.LocationListener {
        private final LocationListener listener;

        Subscription(LocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(@NonNull Location location) {
            lastLocation = location;
            listener.onLocationChanged(location);
        }
    }
}
