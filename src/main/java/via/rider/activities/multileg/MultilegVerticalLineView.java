/*
 * Draws a single vertical stroke, solid or dashed, centred across the view's width between its top
 * and bottom padding, in the colour last passed to setLine.
 */
package via.rider.activities.multileg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The vertical line beside a leg of the route. */
public class MultilegVerticalLineView extends View {
    private static final float LINE_WIDTH_DP = 4f;
    private static final float DASH_DP = 4f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MultilegVerticalLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is 4 dp in pixels, e.g. 12 px at density 3.
        paint.setStrokeWidth(LINE_WIDTH_DP * density);
        paint.setColor(Color.GRAY);
    }

    public void setLine(int color, boolean dashed) {
        paint.setColor(color);
        // Dashed lines alternate 4 dp drawn and 4 dp blank; null removes the dash effect, giving a
        // solid line.
        paint.setPathEffect(dashed ? new DashPathEffect(new float[]{DASH_DP * density, DASH_DP * density}, 0) : null);
        // The paint is only read in onDraw, so a redraw is needed before the change shows.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        canvas.drawLine(x, getPaddingTop(), x, getHeight() - getPaddingBottom(), paint);
    }
}
