package via.rider.eventbus.event;

/** Posted when no driver could be found for the proposal. */
public class NoAvailableDriverEvent {
    private final String message;

    public NoAvailableDriverEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
