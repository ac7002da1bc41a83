package via.rider.eventbus.event;

/** Posted by the map controller when the camera starts or stops moving and when a marker is tapped. */
public enum CameraStateEvent {
    CHANGE_STARTED,
    CHANGE_FINISHED,
    MARKER_CLICKED
}
