/*
 * Keeps the session and the last rider profile as JSON under two keys of one preferences file.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.entity.profile.RiderProfile;
import via.rider.frontend.response.RiderSession;
import via.rider.infra.repository.BaseRepository;

/** The signed-in rider's session and the last profile the server returned. */
public class SessionRepository extends BaseRepository {
    private static final String KEY_SESSION = "rider_session";
    private static final String KEY_PROFILE = "rider_profile";

    public SessionRepository(Context context) {
        super(context, "session");
    }

    public RiderSession getSession() {
        return getObject(KEY_SESSION, RiderSession.class);
    }

    public void saveSession(RiderSession session) {
        // Null removes only the session and leaves the profile; clearSession removes both.
        saveObject(KEY_SESSION, session);
    }

    public void clearSession() {
        // The profile is cleared too, so getCachedProfile also gives null after the session is
        // gone.
        saveObject(KEY_SESSION, null);
        saveObject(KEY_PROFILE, null);
    }

    public RiderProfile getCachedProfile() {
        return getObject(KEY_PROFILE, RiderProfile.class);
    }

    public void cacheProfile(RiderProfile profile) {
        saveObject(KEY_PROFILE, profile);
    }
}
