/*
 * Request for the service areas near a location, with the rider credentials and a free-form
 * requestContext string. ServiceBoundsResponse answers with a list of AddressResult polygons.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.location.LastKnownLocation;
import via.rider.frontend.response.ServiceBoundsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks for the service areas around the rider's location. */
public class ServiceBoundsRequest extends BaseRequest<ServiceBoundsResponse> {
    private final RiderCredentials credentials;
    /**
     * A plain string passed through unchanged; its allowed values are not checked here.
     */
    private final String requestContext;
    private final LastKnownLocation location;

    /**
     * Unlike AddressLookupRequest, this takes a ready LastKnownLocation instead of building one
     * from lat and lng.
     */
    public ServiceBoundsRequest(RiderCredentials credentials, String requestContext, LastKnownLocation location,
            ResponseListener<ServiceBoundsResponse> responseListener, ErrorListener errorListener) {
        super(ServiceBoundsResponse.class, responseListener, errorListener);
        this.credentials = credentials;
        this.requestContext = requestContext;
        this.location = location;
    }

    @Override
    protected String getPath() {
        return "rider/service_bounds";
    }
}
