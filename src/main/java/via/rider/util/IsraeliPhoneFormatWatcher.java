package via.rider.util;

import android.widget.EditText;

/** Formats an Israeli phone number as it is typed, e.g. "050-123-4567". */
public class IsraeliPhoneFormatWatcher extends PhoneFormatWatcher {
    public IsraeliPhoneFormatWatcher(EditText editText) {
        super(editText, "IL");
    }
}
