package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The server no longer serves this app version. */
public class UnsupportedAppVersion extends APIError {
    public UnsupportedAppVersion(String message) {
        super(message);
    }
}
