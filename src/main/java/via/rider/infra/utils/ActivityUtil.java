/*
 * Posts work to the main thread after a delay through one shared main-looper Handler.
 */
package via.rider.infra.utils;

import android.os.Handler;
import android.os.Looper;

public final class ActivityUtil {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ActivityUtil() {
    }

    public static void scheduleOnMainThread(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }
}
