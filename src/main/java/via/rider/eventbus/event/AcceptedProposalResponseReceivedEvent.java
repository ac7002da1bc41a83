package via.rider.eventbus.event;

/** Posted when the accept proposal request was answered. */
public class AcceptedProposalResponseReceivedEvent {
    private final Long rideId;

    public AcceptedProposalResponseReceivedEvent(Long rideId) {
        this.rideId = rideId;
    }

    public Long getRideId() {
        return rideId;
    }
}
