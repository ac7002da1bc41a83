package via.rider.controllers.map;

/** One address request of the map controller; a newer request makes an older one's answer stale. */
public class ServiceAreaRequest {

    public enum RequestState {
        UNKNOWN
    }
}
