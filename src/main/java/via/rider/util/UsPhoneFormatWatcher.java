package via.rider.util;

import android.text.Editable;
import android.widget.EditText;

import via.rider.components.SimpleTextWatcher;

/** Formats a US phone number as it is typed, e.g. "(212) 555-0100". */
public class UsPhoneFormatWatcher implements SimpleTextWatcher {
    private final EditText editText;
    private boolean formatting = false;

    public UsPhoneFormatWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Our own rewrite of the text calls back into this method; it is not formatted again.
        if (formatting) {
            return;
        }
        formatting = true;
        if (PhoneUtils.formatNational(s, "US")) {
            editText.setSelection(s.length());
        }
        formatting = false;
    }
}
