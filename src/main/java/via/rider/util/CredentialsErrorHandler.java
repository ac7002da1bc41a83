/*
 * Closes an activity that has no rider credentials, after logging it and showing a long toast.
 */
package via.rider.util;

import android.app.Activity;
import android.widget.Toast;

import sarasota.florida.R;
import via.rider.infra.logging.ViaLogger;

public class CredentialsErrorHandler {
    private static final ViaLogger logger = ViaLogger.getLogger(CredentialsErrorHandler.class);

    public static void handleMissingCredentials(Activity activity) {
        logger.warning("No rider credentials, closing " + activity.getClass().getSimpleName());
        Toast.makeText(activity, R.string.error_missing_credentials, Toast.LENGTH_LONG).show();
        // The toast belongs to no window of the activity, so it stays on screen as the activity
        // closes.
        activity.finish();
    }
}
