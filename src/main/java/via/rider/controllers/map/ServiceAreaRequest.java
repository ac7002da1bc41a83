package via.rider.controllers.map;

import com.google.android.gms.maps.model.LatLng;

/** One address request of the map controller. */
public class ServiceAreaRequest {
    private final LatLng target;
    private final String address;
    private final int state;

    public ServiceAreaRequest(LatLng target, String address, int state) {
        this.target = target;
        this.address = address;
        this.state = state;
    }

    public LatLng getTarget() {
        return target;
    }

    public String getAddress() {
        return address;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "ServiceAreaRequest{target=" + target + ", address=" + address + ", state=" + state + "}";
    }

    public enum RequestState {
        UNKNOWN,
        IN_PROGRESS,
        IN_SERVICE_AREA,
        OUT_OF_SERVICE_AREA
    }
}
