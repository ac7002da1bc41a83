/*
 * Request for the address at a point, carrying the rider credentials and the point. Its reply
 * type, AddressLookupResponse, is fixed both by the generic parameter and by the class passed to
 * the superclass.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.location.LastKnownLocation;
import via.rider.frontend.response.AddressLookupResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Reverse geocoding. */
public class AddressLookupRequest extends BaseRequest<AddressLookupResponse> {
    private final RiderCredentials credentials;
    private final LastKnownLocation location;

    public AddressLookupRequest(RiderCredentials credentials, double lat, double lng,
            ResponseListener<AddressLookupResponse> responseListener, ErrorListener errorListener) {
        super(AddressLookupResponse.class, responseListener, errorListener);
        this.credentials = credentials;
        // The two coordinates are wrapped into a LastKnownLocation here; for example, lat 40.7 and
        // lng -74.0 become LastKnownLocation(40.7, -74.0).
        this.location = new LastKnownLocation(lat, lng);
    }

    @Override
    protected String getPath() {
        return "rider/address/lookup";
    }
}
