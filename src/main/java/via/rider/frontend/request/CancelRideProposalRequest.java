/*
 * Cancellation request for a ride proposal, identified by proposalId rather than a ride id. It
 * carries credentials, client details and city id, and expects a CancelRideResponse like the ride
 * and prescheduled cancel requests.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Withdraws a ride proposal still searching for a driver. */
public class CancelRideProposalRequest extends BaseRequest<CancelRideResponse> {
    private final RiderCredentials credentials;
    private final Long proposalId;
    private final ClientDetails clientDetails;
    private final Long cityId;

    /**
     * Arguments are stored as given, with no null checks; proposalId comes before clientDetails
     * here, unlike the order in CancelRideRequest.
     */
    public CancelRideProposalRequest(RiderCredentials credentials, Long proposalId, ClientDetails clientDetails,
            Long cityId,
            ResponseListener<CancelRideResponse> responseListener, ErrorListener errorListener) {
        super(CancelRideResponse.class, responseListener, errorListener);
        this.credentials = credentials;
        this.proposalId = proposalId;
        this.clientDetails = clientDetails;
        this.cityId = cityId;
    }

    @Override
    protected String getPath() {
        return "rider/proposal/cancel";
    }
}
