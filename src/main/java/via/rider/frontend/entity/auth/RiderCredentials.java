package via.rider.frontend.entity.auth;

import java.io.Serializable;

/** The signed-in rider's id and session token, sent with every rider API request. */
public class RiderCredentials implements Serializable {
    private final Long id;
    private final String token;

    public RiderCredentials(Long id, String token) {
        this.id = id;
        this.token = token;
    }

    public Long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
