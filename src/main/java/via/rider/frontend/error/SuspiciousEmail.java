package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The server doubts the email address. */
public class SuspiciousEmail extends APIError {
    public SuspiciousEmail(String message) {
        super(message);
    }
}
