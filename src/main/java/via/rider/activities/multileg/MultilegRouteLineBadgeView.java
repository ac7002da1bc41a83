/*
 * A text view that draws a transit line's name in white on a rounded badge filled with the line's
 * colour, or hides itself when there is no name.
 */
package via.rider.activities.multileg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/** A transit line's name on a badge of the line's colour. */
public class MultilegRouteLineBadgeView extends AppCompatTextView {
    private static final float CORNER_RADIUS_DP = 4f;

    private final GradientDrawable badge = new GradientDrawable();

    public MultilegRouteLineBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 4 dp to pixels, e.g. 8 px at density 2.
        badge.setCornerRadius(CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density);
        setBackground(badge);
        setTextColor(Color.WHITE);
    }

    public void setLine(String lineName, int color) {
        // An empty name hides the badge and leaves its text and colour as they were.
        if (TextUtils.isEmpty(lineName)) {
            setVisibility(View.GONE);
            return;
        }
        setText(lineName);
        badge.setColor(color);
        setVisibility(View.VISIBLE);
    }
}
