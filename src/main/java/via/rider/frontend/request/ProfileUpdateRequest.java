/*
 * Request that sends the rider's edited RiderProfile together with a session token, device id and
 * app version. It receives a ProfileUpdateResponse holding a profile, a message and an
 * announcement.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.profile.RiderProfile;
import via.rider.frontend.response.ProfileUpdateResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Stores the rider's edited profile. */
public class ProfileUpdateRequest extends BaseRequest<ProfileUpdateResponse> {
    /**
     * Identity travels as a bare session token and device id, rather than as a RiderCredentials
     * object as in the other rider requests.
     */
    private final String sessionToken;
    private final String deviceId;
    private final RiderProfile riderProfile;
    private final String appVersion;

    public ProfileUpdateRequest(String sessionToken, String deviceId, RiderProfile riderProfile, String appVersion,
            ResponseListener<ProfileUpdateResponse> responseListener, ErrorListener errorListener) {
        super(ProfileUpdateResponse.class, responseListener, errorListener);
        this.sessionToken = sessionToken;
        this.deviceId = deviceId;
        this.riderProfile = riderProfile;
        this.appVersion = appVersion;
    }

    @Override
    protected String getPath() {
        return "rider/profile/update";
    }
}
