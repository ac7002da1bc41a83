/*
 * Reports whether the device's location services are on, counting either the GPS or the network
 * provider as enough. When both are off, it asks the user in a dialog to open the system location
 * settings; the positive button starts that settings screen and cancel only dismisses it.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import sarasota.florida.R;

/** Location services (the device setting, not the app permission). */
public class GpsHelper {

    public static boolean checkLocationServices(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled.
        boolean enabled = locationManager != null
            && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        // A finishing activity gets no dialog but still gets false back.
        if (!enabled && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                .setMessage(R.string.map_location_services_disabled)
                .setPositiveButton(R.string.map_location_settings,
                    (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        }
        return enabled;
    }
}
