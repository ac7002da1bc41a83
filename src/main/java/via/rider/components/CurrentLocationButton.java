/*
 * An image button that shows the system my-location icon with a localized content description.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import sarasota.florida.R;
import via.rider.model.LocationType;

/** The button that centres the map on the rider's location again. */
public class CurrentLocationButton extends AppCompatImageButton {
    public CurrentLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the same icon and description for every LocationType passed in.
     */
    public void setButtonType(LocationType buttonType) {
        setImageResource(android.R.drawable.ic_menu_mylocation);
        setContentDescription(getContext().getString(R.string.map_my_location));
    }
}
