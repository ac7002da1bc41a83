package via.rider.repository;

import android.content.Context;

import via.rider.ViaRiderApplication;
import via.rider.infra.repository.BaseRepository;

/** The rider's favourite pickup and drop-off addresses. */
public class FavoritesAddressRepository extends BaseRepository {
    private FavoritesAddressRepository(Context context) {
        super(context, "favorite_addresses");
    }

    // Holds no state of its own: the preferences are the one store.
    public static FavoritesAddressRepository getInstance() {
        return new FavoritesAddressRepository(ViaRiderApplication.getInstance());
    }
}
