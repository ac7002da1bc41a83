/*
 * Static helpers that log the text change callbacks SimpleTextWatcher does not handle, naming the
 * watcher's class in each verbose message.
 */
package via.rider.components;

import android.text.TextWatcher;

import via.rider.infra.logging.ViaLogger;

/** Shared handling of text change callbacks watchers ignore. */
public final class TextChangeDelegate {
    private static final ViaLogger logger = ViaLogger.getLogger(TextChangeDelegate.class);

    /**
     * No instances are made; every member is static.
     */
    private TextChangeDelegate() {
    }

    public static void beforeTextChanged(TextWatcher watcher, CharSequence s, int start, int count, int after) {
        // E.g. typing one letter over a selection of 3 characters starting at index 5 logs that 3
        // chars at 5 are replaced with 1.
        logger.verbose(watcher.getClass().getSimpleName() + ": replacing " + count + " chars at " + start
                + " with " + after);
    }

    public static void onTextChanged(TextWatcher watcher, CharSequence s, int start, int before, int count) {
        logger.verbose(watcher.getClass().getSimpleName() + ": replaced " + before + " chars at " + start
                + " with " + count);
    }
}
