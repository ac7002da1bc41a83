package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

/** The location button of screens that show a ride in progress. */
public class InRideLocationButton extends CurrentLocationButton {

    public InRideLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
