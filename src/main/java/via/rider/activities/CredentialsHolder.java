/*
 * Reads the credentials from the stored session on each call, with nothing cached here, and
 * returns an empty Optional when no session is stored.
 */
package via.rider.activities;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.response.RiderSession;
import via.rider.infra.utils.Optional;

/** The signed-in rider's credentials, read from the stored session. */
public class CredentialsHolder {

    public static Optional<RiderCredentials> getCredentials() {
        RiderSession session = ViaRiderApplication.getInstance().getSessionRepository().getSession();
        return Optional.ofNullable(session == null ? null : session.getCredentials());
    }
}
