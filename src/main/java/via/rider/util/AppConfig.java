/*
 * Reads whether the email is read-only from stored settings, falling back to a boolean resource.
 */
package via.rider.util;

import sarasota.florida.R;
import via.rider.ViaRiderApplication;
import via.rider.repository.ConfigurationRepository;

/** Application settings. */
public class AppConfig {
    public static final String KEY_EMAIL_READ_ONLY = "email_read_only";

    public static boolean isEmailReadOnly() {
        // Builds a new repository on each call; the preferences hold the state.
        return new ConfigurationRepository(ViaRiderApplication.getInstance())
                .getSetting(KEY_EMAIL_READ_ONLY, R.bool.email_read_only);
    }
}
