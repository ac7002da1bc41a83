/*
 * Each constant pairs a settings key with a boolean resource id. isEnabled passes both to
 * ConfigurationRepository and returns its answer.
 */
package via.rider.features;

import sarasota.florida.R;
import via.rider.ViaRiderApplication;
import via.rider.repository.ConfigurationRepository;

/** Feature switches. */
public enum FeatureFlags {
    HistoryPaymentInfo("feature_history_payment_info", R.bool.feature_history_payment_info),
    ExperimentFlag("feature_experiment_flag", R.bool.feature_experiment_flag);

    private final String key;
    private final int defaultResId;

    FeatureFlags(String key, int defaultResId) {
        this.key = key;
        this.defaultResId = defaultResId;
    }

    public boolean isEnabled() {
        // A new repository is built on every call, and nothing is cached in the enum.
        return new ConfigurationRepository(ViaRiderApplication.getInstance()).getSetting(key, defaultResId);
    }
}
