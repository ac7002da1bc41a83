package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The rider's credentials are not valid. */
public class AuthError extends APIError {
    public AuthError(String message) {
        super(message);
    }
}
