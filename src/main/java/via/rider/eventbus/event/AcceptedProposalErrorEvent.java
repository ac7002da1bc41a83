package via.rider.eventbus.event;

/** Posted when accepting a proposal failed, so the searching screen closes. */
public class AcceptedProposalErrorEvent {
}
