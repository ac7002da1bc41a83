/*
 * Checks and requests runtime permissions and logs refusals. hasPermissions needs every listed
 * permission to be granted. requestPermissions shows the system prompt only when at least one is
 * missing. onRequestPermissionsResult, unlike the other two, is an instance method; it logs each
 * refused permission.
 */
package via.rider.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import via.rider.infra.logging.ViaLogger;

/** Runtime permissions. */
public class PermissionHelper {
    private static final ViaLogger logger = ViaLogger.getLogger(PermissionHelper.class);

    public static final String[] LOCATION_PERMISSIONS = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * An empty permission list counts as granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The whole set is requested again, including permissions already granted, when any one is
        // missing.
        if (!hasPermissions(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Both arrays are walked only to the shorter length, so arrays of different lengths do not
        // throw.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A false rationale flag after a refusal is logged as meaning only the app
                // settings can still grant the permission.
                boolean canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                logger.warning("Permission refused (request " + requestCode + "): " + permissions[i]
                    + (canAskAgain ? "" : ", only the app settings can grant it now"));
            }
        }
    }
}
