/*
 * Immutable event payload for a code request that succeeded. It carries whether the rider started
 * the request, the verification type, the flow it belongs to and a free-form source string.
 * Subscribers read these through getters, and nothing in this class posts it.
 */
package via.rider.events.data.verification;

import via.rider.frontend.entity.verification.VerificationType;
import via.rider.model.VerificationFlow;

/** Posted after a verification code was requested successfully. */
public class VerificationRequestedEvent {
    private final boolean triggeredByRider;
    private final VerificationType verificationType;
    private final VerificationFlow verificationFlow;
    private final String requestSource;

    /**
     * Stores the arguments exactly as given, and the object fields accept null.
     */
    public VerificationRequestedEvent(boolean triggeredByRider, VerificationType verificationType,
                                      VerificationFlow verificationFlow, String requestSource) {
        this.triggeredByRider = triggeredByRider;
        this.verificationType = verificationType;
        this.verificationFlow = verificationFlow;
        this.requestSource = requestSource;
    }

    public boolean isTriggeredByRider() {
        return triggeredByRider;
    }

    public VerificationType getVerificationType() {
        return verificationType;
    }

    public VerificationFlow getVerificationFlow() {
        return verificationFlow;
    }

    public String getRequestSource() {
        return requestSource;
    }
}
