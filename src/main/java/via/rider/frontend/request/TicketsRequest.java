/*
 * Request for the tickets of one agency, sent with rider credentials, the TicketLocation in
 * question and a chosen time. The TicketsResponse carries a list of Ticket objects, each with its
 * own validity window.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.ticket.TicketLocation;
import via.rider.frontend.response.tickets.TicketsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** An agency's tickets usable at a place and time (epoch millis). */
public class TicketsRequest extends BaseRequest<TicketsResponse> {
    private final RiderCredentials riderCredentials;
    private final Long agencyId;
    private final TicketLocation ticketLocation;
    /**
     * A boxed Long, so it may be null. No unit conversion happens here, so the value must already
     * be in epoch millis.
     */
    private final Long selectedTime;

    public TicketsRequest(RiderCredentials riderCredentials, Long agencyId, TicketLocation ticketLocation,
                          Long selectedTime, ResponseListener<TicketsResponse> responseListener,
                          ErrorListener errorListener) {
        super(TicketsResponse.class, responseListener, errorListener);
        this.riderCredentials = riderCredentials;
        this.agencyId = agencyId;
        this.ticketLocation = ticketLocation;
        this.selectedTime = selectedTime;
    }

    @Override
    protected String getPath() {
        return "rider/tickets";
    }
}
