/*
 * Declares the callbacks that a map screen's activity implements to hear about map gestures and
 * camera changes from MapWrapperLayout and GoogleMapController.
 */
package via.rider.components;

import android.view.MotionEvent;

import com.google.android.gms.maps.model.CameraPosition;

/** The screen that hosts a MapWrapperLayout and its map. */
public interface MapWrapperLayoutHost {

    interface MapControllerListener {
        void onRecenter();

        void onMapInteraction();

        void onMarkersCleared();

        void onCameraMoved(CameraPosition position);

        /**
         * The spans are pixel distances between the first two pointers, before and after the move.
         */
        void onMapZoomed(float previousSpan, float currentSpan);

        void onMapTouchEvent(MotionEvent motionEvent);

        void onMapTouchEnded();

        void onBearingChanged(double bearing);

        void onMapDragged(float dx, float dy);

        void onDragStateChanged(boolean dragStarted);
    }
}
