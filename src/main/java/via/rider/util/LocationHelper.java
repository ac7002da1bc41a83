/*
 * Singleton that passes the rider's current location to a callback, using LocationUpdater's newest
 * last-known fix, which can be null.
 */
package via.rider.util;

import android.location.Location;

import via.rider.infra.interfaces.ActionCallback;

/** The rider's current location for requests that report it. */
public class LocationHelper {
    private static final LocationHelper instance = new LocationHelper();

    public static LocationHelper getInstance() {
        return instance;
    }

    public void getCurrentLocation(ActionCallback<Location> callback) {
        LocationUpdater.getInstance().requestLastLocation(callback);
    }
}
