/*
 * Pickup time and ride id of a history entry; the id is boxed and may be null.
 */
package via.rider.frontend.entity.history;

import java.io.Serializable;

public class RideHistoryDetails implements Serializable {
    private long pickupTs;
    private Long rideId;

    public long getPickupTs() {
        return pickupTs;
    }

    public Long getRideId() {
        return rideId;
    }
}
