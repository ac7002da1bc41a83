package via.rider.repository;

import android.content.Context;

import via.rider.ViaRiderApplication;
import via.rider.infra.repository.BaseRepository;

/** Seasonal look of the app. */
public class SeasonalConfigRepository extends BaseRepository {
    private static final String KEY_MAP_STYLE = "map_style";

    private SeasonalConfigRepository(Context context) {
        super(context, "seasonal_config");
    }

    // Holds no state of its own: the preferences are the one store.
    public static SeasonalConfigRepository getInstance() {
        return new SeasonalConfigRepository(ViaRiderApplication.getInstance());
    }

    public String getMapStyle(Context context) {
        return getString(KEY_MAP_STYLE, null);
    }

    public void setMapStyle(String mapStyleJson) {
        setString(KEY_MAP_STYLE, mapStyleJson);
    }
}
