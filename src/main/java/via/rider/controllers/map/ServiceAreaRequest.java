package via.rider.controllers.map;

import com.google.android.gms.maps.model.LatLng;

/** One address request of the map controller. */
public class ServiceAreaRequest {
    private final LatLng target;

    public ServiceAreaRequest(LatLng target) {
        this.target = target;
    }

    public LatLng getTarget() {
        return target;
    }

    public enum RequestState {
        UNKNOWN,
        IN_PROGRESS,
        IN_SERVICE_AREA,
        OUT_OF_SERVICE_AREA
    }
}
