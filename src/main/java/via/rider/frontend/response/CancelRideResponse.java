package via.rider.frontend.response;

import via.rider.frontend.entity.ride.RideStatus;

/** The answer to every cancel request (ride, proposal, prescheduled ride). */
public class CancelRideResponse {
    private RideStatus status;

    @Override
    public String toString() {
        return "CancelRideResponse{status=" + status + "}";
    }
}
