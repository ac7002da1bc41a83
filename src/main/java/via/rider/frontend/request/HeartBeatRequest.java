/*
 * Periodic status request carrying the rider credentials, whether the app is in the foreground,
 * client details, last known location, any open proposal id, and whether a ride is under way. Its
 * HeartBeatResponse reports pending and current ride state, provider, boarding pass and
 * announcement.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.location.LastKnownLocation;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** The periodic report of the rider app. */
public class HeartBeatRequest extends BaseRequest<HeartBeatResponse> {
    private final RiderCredentials credentials;
    private final boolean foreground;
    private final ClientDetails clientDetails;
    private final LastKnownLocation location;
    /**
     * A Long, so it can be null, whereas foreground and inRide are primitives and always carry a
     * value.
     */
    private final Long proposalId;
    private final boolean inRide;

    public HeartBeatRequest(RiderCredentials credentials, boolean foreground, ClientDetails clientDetails,
            LastKnownLocation location,
            Long proposalId, boolean inRide,
            ResponseListener<HeartBeatResponse> responseListener, ErrorListener errorListener) {
        super(HeartBeatResponse.class, responseListener, errorListener);
        this.credentials = credentials;
        this.foreground = foreground;
        this.clientDetails = clientDetails;
        this.location = location;
        this.proposalId = proposalId;
        this.inRide = inRide;
    }

    @Override
    protected String getPath() {
        return "rider/heartbeat";
    }
}
