package via.rider.util;

import android.text.Editable;
import android.widget.EditText;

import via.rider.components.SimpleTextWatcher;

/** Formats an Israeli phone number as it is typed, e.g. "050-123-4567". */
public class IsraeliPhoneFormatWatcher implements SimpleTextWatcher {
    private final EditText editText;
    private boolean formatting = false;

    public IsraeliPhoneFormatWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Our own rewrite of the text calls back into this method; it is not formatted again.
        if (formatting) {
            return;
        }
        formatting = true;
        if (PhoneUtils.formatNational(s, "IL")) {
            editText.setSelection(s.length());
        }
        formatting = false;
    }
}
