/*
 * Answers whether fake verification is on by passing the key and a boolean resource to getSetting
 * on a new ConfigurationRepository. The value is read again on each call and is not cached.
 */
package via.rider.activities;

import sarasota.florida.R;
import via.rider.ViaRiderApplication;
import via.rider.repository.ConfigurationRepository;

/** Fake verification skips requesting an SMS code. */
public class FakeVerificationConfig {
    public static final String KEY_FAKE_VERIFICATION = "fake_verification_enabled";

    public static boolean isFakeVerificationEnabled() {
        return new ConfigurationRepository(ViaRiderApplication.getInstance())
                .getSetting(KEY_FAKE_VERIFICATION, R.bool.fake_verification_enabled);
    }
}
