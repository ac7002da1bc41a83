/*
 * Request for one multileg route by routeId, tied to a ticket id, the place of purchase and a user
 * session id. The MultilegRouteResponse returns the route's legs, prices and disclaimer.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.ticket.TicketLocation;
import via.rider.frontend.response.MultilegRouteResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks for the legs and prices of one multileg route. */
public class MultilegRouteRequest extends BaseRequest<MultilegRouteResponse> {
    private final RiderCredentials riderCredentials;
    private final Long ticketId;
    /**
     * A TicketLocation, the same type TicketsRequest uses for where tickets apply, here named as
     * purchase information.
     */
    private final TicketLocation purchaseInformation;
    private final String routeId;
    /**
     * The session id is passed through as a plain string; nothing here creates or checks it.
     */
    private final String userSessionId;

    public MultilegRouteRequest(RiderCredentials riderCredentials, Long ticketId, TicketLocation purchaseInformation,
                                String routeId, String userSessionId,
                                ResponseListener<MultilegRouteResponse> responseListener, ErrorListener errorListener) {
        super(MultilegRouteResponse.class, responseListener, errorListener);
        this.riderCredentials = riderCredentials;
        this.ticketId = ticketId;
        this.purchaseInformation = purchaseInformation;
        this.routeId = routeId;
        this.userSessionId = userSessionId;
    }

    @Override
    protected String getPath() {
        return "rider/multileg/route";
    }
}
