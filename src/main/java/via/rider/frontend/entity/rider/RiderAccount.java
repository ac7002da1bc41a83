/*
 * Serializable pairing of the rider's profile with the email verification state, both fixed by the
 * constructor; RiderSession holds one beside the credentials.
 */
package via.rider.frontend.entity.rider;

import java.io.Serializable;

import via.rider.frontend.entity.profile.RiderProfile;

public class RiderAccount implements Serializable {
    private final RiderProfile riderProfile;
    private final EmailVerificationState emailVerificationState;

    /**
     * References are stored as given, without null checks.
     */
    public RiderAccount(RiderProfile riderProfile, EmailVerificationState emailVerificationState) {
        this.riderProfile = riderProfile;
        this.emailVerificationState = emailVerificationState;
    }

    public RiderProfile getRiderProfile() {
        return riderProfile;
    }

    public EmailVerificationState getEmailVerificationState() {
        return emailVerificationState;
    }
}
