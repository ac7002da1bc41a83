/*
 * Stores the current ride id as JSON and reads it back wrapped in Optional.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.Optional;

/** The id of the rider's current ride. */
public class RideRepository extends BaseRepository {
    private static final String KEY_RIDE_ID = "ride_id";

    public RideRepository(Context context) {
        super(context, "ride");
    }

    public Optional<Long> getRideId() {
        // With no stored id, this gives the shared empty Optional.
        return Optional.ofNullable(getObject(KEY_RIDE_ID, Long.class));
    }

    public void save(Long rideId) {
        // Null removes the stored id.
        saveObject(KEY_RIDE_ID, rideId);
    }
}
