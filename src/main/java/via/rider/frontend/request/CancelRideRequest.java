/*
 * Cancellation request for a ride by its id. It also names the city and the provider that supplies
 * the ride, along with the rider credentials and client details; the reply is a
 * CancelRideResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.ride.RideProvider;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Cancels an accepted ride. */
public class CancelRideRequest extends BaseRequest<CancelRideResponse> {
    private final RiderCredentials credentials;
    private final ClientDetails clientDetails;
    private final Long rideId;
    private final Long cityId;
    /**
     * Stored under the name rideSupplier, the same name HeartBeatResponse uses for the provider it
     * reports.
     */
    private final RideProvider rideSupplier;

    public CancelRideRequest(RiderCredentials credentials, ClientDetails clientDetails, Long rideId, Long cityId,
            RideProvider rideSupplier,
            ResponseListener<CancelRideResponse> responseListener, ErrorListener errorListener) {
        // The listeners are handed to the superclass; this class keeps no reference to them.
        super(CancelRideResponse.class, responseListener, errorListener);
        this.credentials = credentials;
        this.clientDetails = clientDetails;
        this.rideId = rideId;
        this.cityId = cityId;
        this.rideSupplier = rideSupplier;
    }

    @Override
    protected String getPath() {
        return "rider/ride/cancel";
    }
}
