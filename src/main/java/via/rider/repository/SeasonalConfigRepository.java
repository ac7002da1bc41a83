package via.rider.repository;

import android.content.Context;

import via.rider.ViaRiderApplication;
import via.rider.infra.repository.BaseRepository;

/** Seasonal look of the app. */
public class SeasonalConfigRepository extends BaseRepository {
    private static final String KEY_MAP_STYLE = "map_style";

    private static SeasonalConfigRepository instance;

    private final Context context;

    private SeasonalConfigRepository(Context context) {
        super(context, "seasonal_config");
        this.context = context;
    }

    public static synchronized SeasonalConfigRepository getInstance() {
        Context applicationContext = ViaRiderApplication.getInstance().getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new SeasonalConfigRepository(applicationContext);
        }
        return instance;
    }

    public String getMapStyle(Context context) {
        return getString(KEY_MAP_STYLE, null);
    }

    public void setMapStyle(String mapStyleJson) {
        setString(KEY_MAP_STYLE, mapStyleJson);
    }
}
