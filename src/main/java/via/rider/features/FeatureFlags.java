package via.rider.features;

import android.content.Context;

import sarasota.florida.R;
import via.rider.ViaRiderApplication;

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

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        Context context = ViaRiderApplication.getInstance();
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean(key, context.getResources().getBoolean(defaultResId));
    }
}
