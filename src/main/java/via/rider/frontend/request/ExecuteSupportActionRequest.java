/*
 * Request to run a support action on a ride, sent with the rider credentials. actionId is a
 * string, matching the id type of SupportAction, and the reply reports through isHandled whether
 * the action was handled.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Runs one support action of a past ride. */
public class ExecuteSupportActionRequest extends BaseRequest<ExecuteSupportActionResponse> {
    private final RiderCredentials credentials;
    private final Long rideId;
    private final String actionId;

    /**
     * Values are stored unchanged; nothing here checks that the action belongs to the ride.
     */
    public ExecuteSupportActionRequest(RiderCredentials credentials, Long rideId, String actionId,
            ResponseListener<ExecuteSupportActionResponse> responseListener, ErrorListener errorListener) {
        super(ExecuteSupportActionResponse.class, responseListener, errorListener);
        this.credentials = credentials;
        this.rideId = rideId;
        this.actionId = actionId;
    }

    @Override
    protected String getPath() {
        return "rider/support/execute";
    }
}
