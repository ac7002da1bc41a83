package via.rider.repository;

import android.content.Context;

import via.rider.ViaRiderApplication;
import via.rider.infra.repository.BaseRepository;

/** The rider's favourite pickup and drop-off addresses. */
public class FavoritesAddressRepository extends BaseRepository {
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
}
