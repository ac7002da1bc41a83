/*
 * Serializable session object pairing the rider's credentials with the account, which in turn
 * holds the profile and email verification state; both references are fixed by the constructor and
 * never replaced.
 */
package via.rider.frontend.response;

import java.io.Serializable;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.rider.RiderAccount;

/** The signed-in rider. */
public class RiderSession implements Serializable {
    private final RiderCredentials credentials;
    private final RiderAccount riderAccount;

    public RiderSession(RiderCredentials credentials, RiderAccount riderAccount) {
        this.credentials = credentials;
        this.riderAccount = riderAccount;
    }

    public RiderCredentials getCredentials() {
        return credentials;
    }

    public RiderAccount getRiderAccount() {
        return riderAccount;
    }
}
