/*
 * Serializable reply to both heartbeat requests. It holds the status of a pending ride, details of
 * the current ride, a message for when no driver is available, the ride provider, a boarding pass
 * and an announcement, all read through getters.
 */
package via.rider.frontend.response;

import java.io.Serializable;

import via.rider.frontend.entity.ride.CurrentRideDetails;
import via.rider.frontend.entity.ride.RideProvider;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.infra.entity.announcement.Announcement;

/** The periodic state report. */
public class HeartBeatResponse implements Serializable {
    /**
     * Kept apart from currentRideDetails, which carries its own RideStatus.
     */
    private RideStatus pendingRideStatus;
    private CurrentRideDetails currentRideDetails;
    private String noAvailableDriverMessage;
    private RideProvider rideSupplier;
    private String boardingPass;
    private Announcement announcement;

    public RideStatus getPendingRideStatus() {
        return pendingRideStatus;
    }

    public CurrentRideDetails getCurrentRideDetails() {
        return currentRideDetails;
    }

    public String getNoAvailableDriverMessage() {
        return noAvailableDriverMessage;
    }

    public RideProvider getRideSupplier() {
        return rideSupplier;
    }

    public String getBoardingPass() {
        return boardingPass;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }
}
