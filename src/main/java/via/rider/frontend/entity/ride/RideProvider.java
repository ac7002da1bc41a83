/*
 * Which service supplies a ride; named in cancellations and heartbeat replies.
 */
package via.rider.frontend.entity.ride;

public enum RideProvider {
    VIA,
    VIA_EXPRESS,
    SHARED_TAXI
}
