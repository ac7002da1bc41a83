/*
 * Serializable view of the rider's current ride: its status and ride id, plus the assignment
 * status and id of a prescheduled ride. With no constructor or setters, each field stays null
 * unless set from outside these getters.
 */
package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class CurrentRideDetails implements Serializable {
    private RideStatus rideStatus;
    private Long rideId;
    private AssignmentStatus status;
    private Long prescheduledRideId;

    public RideStatus getRideStatus() {
        return rideStatus;
    }

    public Long getRideId() {
        return rideId;
    }

    public AssignmentStatus getStatus() {
        return status;
    }

    public Long getPrescheduledRideId() {
        return prescheduledRideId;
    }
}
