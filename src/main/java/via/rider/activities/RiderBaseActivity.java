/*
 * Base for ride screens: onCreate creates a ride repository, and the class builds client details
 * from the device id and app version.
 */
package via.rider.activities;

import android.graphics.Bitmap;
import android.os.Bundle;

import sarasota.florida.R;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.repository.RideRepository;

/** Base of the ride screens. */
public abstract class RiderBaseActivity extends BaseActivity {
    public static final String KEY_CITY_ID = "city_id";

    /**
     * Static, so one bitmap is shared by every ride screen in the process until it is replaced.
     */
    private static Bitmap screenBitmap;

    protected RideRepository rideRepository;

    public static Bitmap getScreenBitmap() {
        return screenBitmap;
    }

    public static void setScreenBitmap(Bitmap bitmap) {
        screenBitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rideRepository = new RideRepository(this);
    }

    public ClientDetails getClientDetails() {
        return new ClientDetails(getDeviceIdentifier(), getAppVersion());
    }

    public Long getCityId() {
        // The key and the city_id string resource are passed to getSetting, and the returned
        // string is parsed as a Long.
        return Long.valueOf(getConfigurationRepository().getSetting(KEY_CITY_ID, getString(R.string.city_id)));
    }
}
