package via.rider.frontend.entity.location;

import android.location.Location;

import java.io.Serializable;

/** A latitude/longitude pair as the rider API sends and receives it. */
public class LastKnownLocation implements Serializable {
    private final double lat;
    private final double lng;

    public LastKnownLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /** The fix's position, or null without a fix. */
    public static LastKnownLocation of(Location location) {
        return location == null ? null : new LastKnownLocation(location.getLatitude(), location.getLongitude());
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
