package via.rider.eventbus.event;

/** Posted when the request that books a prescheduled ride was answered. */
public class BookPrescheduledResponseReceivedEvent {
    private final boolean successful;

    public BookPrescheduledResponseReceivedEvent(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
