package via.rider.config;

import android.content.Context;

import sarasota.florida.R;
import via.rider.infra.repository.BaseRepository;

/** Whether debug aids (e.g. service-area polygon reports) are on. */
public class DebugConfig extends BaseRepository {
    public static final String KEY_DEBUG_ENABLED = "debug_enabled";

    private static DebugConfig instance;

    private final Context context;

    private DebugConfig(Context context) {
        super(context, "settings");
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
        return getBoolean(KEY_DEBUG_ENABLED, context.getResources().getBoolean(R.bool.debug_enabled));
    }

    public void setDebugEnabled(boolean enabled) {
        setBoolean(KEY_DEBUG_ENABLED, enabled);
    }
}
