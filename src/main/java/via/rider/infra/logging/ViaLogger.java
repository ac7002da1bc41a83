/*
 * Thin wrapper over android.util.Log that fixes the tag to the simple name of the class given to
 * getLogger; each level calls the matching Log method.
 */
package via.rider.infra.logging;

import android.util.Log;

public class ViaLogger {
    private final String tag;

    private ViaLogger(String tag) {
        this.tag = tag;
    }

    public static ViaLogger getLogger(Class<?> type) {
        // Each call makes a new instance, and nothing is cached.
        return new ViaLogger(type.getSimpleName());
    }

    public void verbose(String message) {
        Log.v(tag, message);
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void warning(String message) {
        Log.w(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void error(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
