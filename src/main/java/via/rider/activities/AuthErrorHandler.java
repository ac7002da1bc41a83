/*
 * Reacts to a rejected session: it logs the server message, clears the stored session, shows the
 * same message as a long toast and then closes the screen it was given.
 */
package via.rider.activities;

import android.app.Activity;
import android.widget.Toast;

import via.rider.ViaRiderApplication;
import via.rider.frontend.error.AuthError;
import via.rider.infra.logging.ViaLogger;

public class AuthErrorHandler {
    private static final ViaLogger logger = ViaLogger.getLogger(AuthErrorHandler.class);

    public static void handleAuthError(Activity activity, AuthError error) {
        logger.warning("Session rejected: " + error.getMessage());
        ViaRiderApplication.getInstance().getSessionRepository().clearSession();
        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
