/*
 * A TextView subclass that adds setTypefaceByName, which changes the font family while keeping the
 * current style.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's text widget. */
public class CustomTextView extends TextView {
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTypefaceByName(String name) {
        // Keeps the current bold or italic style, or NORMAL when no typeface is set, so changing
        // the family alone does not reset the style.
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        setTypeface(Typeface.create(name, style));
    }
}
