/*
 * An EditText subclass that forwards the three standard view constructors and adds no behaviour of
 * its own, so it inflates from layouts like a plain EditText.
 */
package via.rider.components.verification;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** Shows one character of a verification code inside a CodeElementView. */
public class VerificationCodeEditText extends EditText {
    public VerificationCodeEditText(Context context) {
        super(context);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
