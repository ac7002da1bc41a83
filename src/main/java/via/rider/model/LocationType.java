package via.rider.model;

/** What a location button centres the map on. */
public enum LocationType {
    LOCATION
}
