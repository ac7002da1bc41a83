/*
 * Reads two boolean feature switches through a ConfigurationRepository, each looked up by its
 * public key together with a bool resource from the app's resources.
 */
package via.rider.config;

import android.content.Context;

import sarasota.florida.R;
import via.rider.repository.ConfigurationRepository;

/** Operator-switched features of the ride and support screens. */
public class FeatureConfig {
    public static final String KEY_ADDITIONAL_SUPPORT_OPTIONS = "show_additional_support_options";
    public static final String KEY_DRIVER_INFO_IN_WAIT_FOR_RIDE = "show_driver_info_in_wait_for_ride";

    /**
     * Created once per FeatureConfig and used by every getter, so each value is read when the
     * getter is called rather than cached here.
     */
    private final ConfigurationRepository configurationRepository;

    public FeatureConfig(Context context) {
        configurationRepository = new ConfigurationRepository(context);
    }

    public boolean showAdditionalSupportOptions() {
        return configurationRepository.getSetting(KEY_ADDITIONAL_SUPPORT_OPTIONS, R.bool.show_additional_support_options);
    }

    public boolean showDriverInfoInWaitForRide() {
        return configurationRepository.getSetting(KEY_DRIVER_INFO_IN_WAIT_FOR_RIDE, R.bool.show_driver_info_in_wait_for_ride);
    }
}
