/*
 * Reports the device model and OS version, and whether a given package is installed.
 */
package via.rider.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceUtils {
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static boolean isCredentialsHintSupported(Context context) {
        try {
            // The package counts as installed when getPackageInfo finds it; NameNotFoundException
            // means it is absent.
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getDeviceModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion(Context context) {
        // E.g. release 13 at API level 33 gives "Android 13 (API 33)".
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
