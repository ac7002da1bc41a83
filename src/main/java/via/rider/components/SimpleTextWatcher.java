/*
 * Supplies default beforeTextChanged and onTextChanged methods that only hand the change to
 * TextChangeDelegate for logging, leaving afterTextChanged as the one method implementers must
 * write.
 */
package via.rider.components;

import android.text.TextWatcher;

/** A TextWatcher for implementations that only care about afterTextChanged. */
public interface SimpleTextWatcher extends TextWatcher {
    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextChangeDelegate.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {
        TextChangeDelegate.onTextChanged(this, s, start, before, count);
    }
}
