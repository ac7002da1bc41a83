package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The phone number could not be verified. */
public class PhoneVerificationGeneralError extends APIError {
    public PhoneVerificationGeneralError(String message) {
        super(message);
    }
}
