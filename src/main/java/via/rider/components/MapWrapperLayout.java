/*
 * Watches every touch passing through the layout around the map. When the host activity implements
 * MapControllerListener, it reports map gestures to it; each event still goes on through normal
 * dispatch. A gesture counts only if its ACTION_DOWN lands on no visible clickable child, and
 * reporting pauses while a set map has scroll gestures disabled. One finger moved past the touch
 * slop becomes a drag, reported as deltas from the previous event. Two fingers become zoom reports
 * of the finger span. touchOnMap, dragging and lastSpan persist until onTouchEnded clears them.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;

import sarasota.florida.R;

/** The layout around the map. */
public class MapWrapperLayout extends RelativeLayout {
    /**
     * The system touch slop in pixels; a single-finger move must go beyond it from the down point
     * before drag reporting begins.
     */
    private final int touchSlop;
    private GoogleMap googleMap;
    private boolean touchOnMap;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * The finger span at the previous pointer event; zero means none yet, and a zoom is reported
     * only when both this and the new span are positive.
     */
    private float lastSpan;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // Lifts the pickup pin by half its height, so its tip marks the camera target.
    public void init(GoogleMap googleMap, int pickupMarkerHeight) {
        this.googleMap = googleMap;
        View pickupMarker = findViewById(R.id.ivPickupMarker);
        if (pickupMarker != null) {
            // E.g. a 60 px marker is moved up 30 px.
            pickupMarker.setTranslationY(-pickupMarkerHeight / 2f);
        }
    }

    public void onTouchEnded() {
        touchOnMap = false;
        dragging = false;
        lastSpan = 0f;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        MapWrapperLayoutHost.MapControllerListener listener = getListener();
        if (listener != null && (googleMap == null || googleMap.getUiSettings().isScrollGesturesEnabled())) {
            reportTouch(listener, event);
        }
        // The event always continues to the children, so the map and its buttons keep working
        // whatever is reported.
        return super.dispatchTouchEvent(event);
    }

    private void reportTouch(MapWrapperLayoutHost.MapControllerListener listener, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN decides whether the rest of the gesture is reported.
            touchOnMap = isOnMap(event);
            downX = lastX = event.getX();
            downY = lastY = event.getY();
            if (touchOnMap) {
                listener.onMapInteraction();
            }
        }
        if (!touchOnMap) {
            return;
        }
        listener.onMapTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (lastSpan > 0f && span > 0f) {
                        listener.onMapZoomed(lastSpan, span);
                    }
                    lastSpan = span;
                } else {
                    // A drag starts once the finger is more than touchSlop from the down point,
                    // e.g. 10 px away with a slop of 8.
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = true;
                        listener.onDragStateChanged(true);
                    }
                    if (dragging) {
                        // Deltas are measured from the previous event, not from the down point.
                        listener.onMapDragged(event.getX() - lastX, event.getY() - lastY);
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    listener.onDragStateChanged(false);
                }
                listener.onMapTouchEnded();
                break;
            default:
                break;
        }
    }

    /**
     * Scans the children from the last-drawn one down. Any visible, clickable child containing the
     * point means the touch is on a control, not on the map.
     */
    private boolean isOnMap(MotionEvent event) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && child.isClickable()
                && event.getX() >= child.getLeft() && event.getX() < child.getRight()
                && event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
                return false;
            }
        }
        return true;
    }

    private static float span(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0f;
        }
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private MapWrapperLayoutHost.MapControllerListener getListener() {
        // The context is used as the listener only when it implements MapControllerListener;
        // otherwise nothing is reported.
        return getContext() instanceof MapWrapperLayoutHost.MapControllerListener
            ? (MapWrapperLayoutHost.MapControllerListener) getContext() : null;
    }
}
