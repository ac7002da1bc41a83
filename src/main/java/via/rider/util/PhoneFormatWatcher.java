package via.rider.util;

import android.text.Editable;
import android.widget.EditText;

import via.rider.components.SimpleTextWatcher;

/** Formats a phone number of one region as it is typed. */
public class PhoneFormatWatcher implements SimpleTextWatcher {
    private final EditText editText;
    private final String region;
    private boolean formatting = false;

    public PhoneFormatWatcher(EditText editText, String region) {
        this.editText = editText;
        this.region = region;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Our own rewrite of the text calls back into this method; it is not formatted again.
        if (formatting) {
            return;
        }
        formatting = true;
        if (PhoneUtils.formatNational(s, region)) {
            editText.setSelection(s.length());
        }
        formatting = false;
    }
}
