/*
 * Stores one email under a fixed key in its own preferences file; getEmail gives null until save
 * is called.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/** The email the login screen offers first. */
public class LoginEmailRepository extends BaseRepository {
    private static final String KEY_EMAIL = "login_email";

    public LoginEmailRepository(Context context) {
        super(context, "login_email");
    }

    public String getEmail() {
        return getString(KEY_EMAIL, null);
    }

    public void save(String email) {
        setString(KEY_EMAIL, email);
    }
}
