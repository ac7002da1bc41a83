package via.rider.config;

import android.content.Context;

import sarasota.florida.R;
import via.rider.repository.ConfigurationRepository;

/** Whether debug aids (e.g. service-area polygon reports) are on. */
public class DebugConfig extends ConfigurationRepository {
    public static final String KEY_DEBUG_ENABLED = "debug_enabled";

    private DebugConfig(Context context) {
        super(context);
    }

    // Holds no state of its own: the preferences are the one store.
    public static DebugConfig getInstance(Context context) {
        return new DebugConfig(context);
    }

    public boolean isDebugEnabled() {
        return getSetting(KEY_DEBUG_ENABLED, R.bool.debug_enabled);
    }

    public void setDebugEnabled(boolean enabled) {
        setBoolean(KEY_DEBUG_ENABLED, enabled);
    }
}
