/*
 * Chooses between two values supplied by the caller. It returns the preferred value only when the
 * app declares RTL support and the current configuration lays out right to left; otherwise it
 * returns the fallback.
 */
package via.rider.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;

/** Picks a layout-direction-dependent gravity or a plain fallback. */
public class GravityResolver {

    public interface GravityOptionProvider<T> {
        T getPreferred();

        T getFallback();
    }

    public static <T> T resolve(Context context, GravityOptionProvider<T> provider) {
        boolean supportsRtl = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) != 0;
        boolean rtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // For example, an RTL-capable app on a left-to-right device gets getFallback().
        return supportsRtl && rtl ? provider.getPreferred() : provider.getFallback();
    }
}
