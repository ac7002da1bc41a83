package via.rider.infra.entity.announcement;

import java.io.Serializable;

/** What an announcement button acts on. */
public class ActionData implements Serializable {
    private Long prescheduledRideId;

    public Long getPrescheduledRideId() {
        return prescheduledRideId;
    }
}
