package via.rider.repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.infra.repository.BaseRepository;

/** The rider's favourite pickup and drop-off addresses. */
public class FavoritesAddressRepository extends BaseRepository {
    private static final String KEY_FAVORITES = "favorites";

    private static FavoritesAddressRepository instance;

    private final Context context;

    private FavoritesAddressRepository(Context context) {
        super(context, "favorite_addresses");
        this.context = context;
    }

    public static synchronized FavoritesAddressRepository getInstance() {
        Context applicationContext = ViaRiderApplication.getInstance().getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new FavoritesAddressRepository(applicationContext);
        }
        return instance;
    }

    public List<String> getFavorites() {
        String[] favorites = getObject(KEY_FAVORITES, String[].class);
        return favorites == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(favorites));
    }

    public void addFavorite(String address) {
        List<String> favorites = getFavorites();
        if (!favorites.contains(address)) {
            favorites.add(address);
            saveObject(KEY_FAVORITES, favorites.toArray(new String[0]));
        }
    }
}
