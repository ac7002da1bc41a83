package via.rider.config;

import android.content.Context;

import sarasota.florida.R;
import via.rider.repository.ConfigurationRepository;

/** Whether debug aids (e.g. service-area polygon reports) are on. */
public class DebugConfig extends ConfigurationRepository {
    public static final String KEY_DEBUG_ENABLED = "debug_enabled";

    private static DebugConfig instance;

    private final Context context;

    private DebugConfig(Context context) {
        super(context);
        this.context = context;
    }

    public static synchronized DebugConfig getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new DebugConfig(applicationContext);
        }
        return instance;
    }

    public boolean isDebugEnabled() {
        return getSetting(KEY_DEBUG_ENABLED, R.bool.debug_enabled);
    }

    public void setDebugEnabled(boolean enabled) {
        setBoolean(KEY_DEBUG_ENABLED, enabled);
    }
}
