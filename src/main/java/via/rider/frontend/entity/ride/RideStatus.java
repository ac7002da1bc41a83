/*
 * Lifecycle states of a ride, from driver search to its outcome.
 */
package via.rider.frontend.entity.ride;

public enum RideStatus {
    SEARCHING_FOR_DRIVER,
    ACCEPTED,
    NO_AVAILABLE_DRIVER,
    NO_SHOW,
    CANCELLED,
    COMPLETED
}
