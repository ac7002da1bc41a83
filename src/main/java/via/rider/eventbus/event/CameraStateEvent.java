package via.rider.eventbus.event;

/** Camera move start/stop and marker taps, from the map controller. */
public enum CameraStateEvent {
    CHANGE_STARTED,
    CHANGE_FINISHED,
    MARKER_CLICKED
}
