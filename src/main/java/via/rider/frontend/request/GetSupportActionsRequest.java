/*
 * Request for the support actions of a ride, holding only the rider credentials and the ride id.
 * Its SupportActionsResponse lists SupportAction entries, whose ids can go with the same ride id
 * into ExecuteSupportActionRequest.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.response.SupportActionsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Lists the support actions offered for a past ride. */
public class GetSupportActionsRequest extends BaseRequest<SupportActionsResponse> {
    private final RiderCredentials credentials;
    private final Long rideId;

    /**
     * Both values are kept as given; a null rideId is not rejected here.
     */
    public GetSupportActionsRequest(RiderCredentials credentials, Long rideId,
            ResponseListener<SupportActionsResponse> responseListener, ErrorListener errorListener) {
        super(SupportActionsResponse.class, responseListener, errorListener);
        this.credentials = credentials;
        this.rideId = rideId;
    }

    @Override
    protected String getPath() {
        return "rider/support/actions";
    }
}
