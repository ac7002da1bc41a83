/*
 * Serializable wrapper for the verification state of the rider's email, set once at construction;
 * RiderAccount carries it beside the profile.
 */
package via.rider.frontend.entity.rider;

import java.io.Serializable;

import via.rider.frontend.entity.verification.VerificationState;

public class EmailVerificationState implements Serializable {
    private final VerificationState state;

    public EmailVerificationState(VerificationState state) {
        this.state = state;
    }

    public VerificationState getState() {
        return state;
    }
}
