/*
 * Heartbeat sent while the rider holds a ticket. It reports foreground state, ticket id, position,
 * trip id and whether the user triggered it, and it shares HeartBeatResponse with the ordinary
 * heartbeat.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** The heart beat of a rider holding a ticket. */
public class TicketHeartBeatRequest extends BaseRequest<HeartBeatResponse> {
    private final RiderCredentials riderCredentials;
    /**
     * These are boxed Boolean and Double fields, unlike HeartBeatRequest's primitives, so the
     * foreground flag, coordinates and user-initiated flag may each be null.
     */
    private final Boolean inForeground;
    private final Long ticketId;
    /**
     * The coordinates go as two separate values rather than wrapped in a LastKnownLocation, as
     * HeartBeatRequest does.
     */
    private final Double lat;
    private final Double lng;
    private final Long tripId;
    private final Boolean userInitiated;

    public TicketHeartBeatRequest(RiderCredentials riderCredentials, Boolean inForeground, Long ticketId, Double lat,
                                  Double lng, Long tripId, Boolean userInitiated,
                                  ResponseListener<HeartBeatResponse> responseListener, ErrorListener errorListener) {
        super(HeartBeatResponse.class, responseListener, errorListener);
        this.riderCredentials = riderCredentials;
        this.inForeground = inForeground;
        this.ticketId = ticketId;
        this.lat = lat;
        this.lng = lng;
        this.tripId = tripId;
        this.userInitiated = userInitiated;
    }

    @Override
    protected String getPath() {
        return "rider/tickets/heartbeat";
    }
}
