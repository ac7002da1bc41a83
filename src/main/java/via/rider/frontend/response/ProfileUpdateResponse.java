/*
 * Reply to ProfileUpdateRequest holding a rider profile, a message string and an announcement,
 * each read through a getter and null unless filled from outside these methods.
 */
package via.rider.frontend.response;

import via.rider.frontend.entity.profile.RiderProfile;
import via.rider.infra.entity.announcement.Announcement;

public class ProfileUpdateResponse {
    private RiderProfile riderProfile;
    private String message;
    private Announcement announcement;

    public RiderProfile getRiderProfile() {
        return riderProfile;
    }

    public String getMessage() {
        return message;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }
}
