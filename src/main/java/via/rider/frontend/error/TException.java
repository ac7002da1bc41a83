package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** A failure inside the server. */
public class TException extends APIError {
    public TException(String message) {
        super(message);
    }
}
