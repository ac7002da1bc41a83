package via.rider.util;

import android.widget.EditText;

/** Formats a US phone number as it is typed, e.g. "(212) 555-0100". */
public class UsPhoneFormatWatcher extends PhoneFormatWatcher {
    public UsPhoneFormatWatcher(EditText editText) {
        super(editText, "US");
    }
}
