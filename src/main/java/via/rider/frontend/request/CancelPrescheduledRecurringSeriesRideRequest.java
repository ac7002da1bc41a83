/*
 * Cancellation request for a prescheduled ride, holding the rider credentials, client details,
 * ride id, series flag and city id. It shares CancelRideResponse with the other cancel requests,
 * so one listener type serves them all.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Cancels a prescheduled ride, or with cancelSeries its whole series. */
public class CancelPrescheduledRecurringSeriesRideRequest extends BaseRequest<CancelRideResponse> {
    private final RiderCredentials credentials;
    private final ClientDetails clientDetails;
    private final Long prescheduledRideId;
    /**
     * A primitive boolean, so it is always true or false, while the Long ids may be null.
     */
    private final boolean cancelSeries;
    private final Long cityId;

    public CancelPrescheduledRecurringSeriesRideRequest(RiderCredentials credentials, ClientDetails clientDetails,
            Long prescheduledRideId, boolean cancelSeries, Long cityId,
            ResponseListener<CancelRideResponse> responseListener, ErrorListener errorListener) {
        // The response class and both listeners go to the superclass before any field is set.
        super(CancelRideResponse.class, responseListener, errorListener);
        this.credentials = credentials;
        this.clientDetails = clientDetails;
        this.prescheduledRideId = prescheduledRideId;
        this.cancelSeries = cancelSeries;
        this.cityId = cityId;
    }

    @Override
    protected String getPath() {
        return "rider/prescheduled/cancel";
    }
}
