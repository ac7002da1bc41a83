/*
 * Reads app settings from the "settings" preferences file, with defaults taken from boolean
 * resources or from given strings.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.BoolRes;

import sarasota.florida.R;
import via.rider.infra.repository.BaseRepository;

/** Settings of the app. */
public class ConfigurationRepository extends BaseRepository {
    public static final String KEY_CREDENTIALS_AUTOFILL = "enable_credentials_autofill";

    private final Context context;

    public ConfigurationRepository(Context context) {
        super(context, "settings");
        // Keeps the application context for reading resource defaults.
        this.context = context.getApplicationContext();
    }

    public boolean getSetting(String key, @BoolRes int defaultResId) {
        // The resource value is read on every call and used only when the key isn't stored.
        return getBoolean(key, context.getResources().getBoolean(defaultResId));
    }

    public String getSetting(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public AppConfigurationMap getAppConfigurationMap() {
        return new AppConfigurationMap();
    }

    /**
     * As an inner class, each instance reads through the repository that created it.
     */
    public class AppConfigurationMap {
        public boolean shouldEnableCredentialsAutofill() {
            return getSetting(KEY_CREDENTIALS_AUTOFILL, R.bool.enable_credentials_autofill);
        }
    }
}
