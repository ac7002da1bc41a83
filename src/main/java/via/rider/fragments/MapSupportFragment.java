/*
 * SupportMapFragment that can switch its own view on or off and, once a GoogleMapController is
 * set, the controller's location display.
 */
package via.rider.fragments;

import com.google.android.gms.maps.SupportMapFragment;

import via.rider.controllers.map.GoogleMapController;

/** The map fragment of the map screens. */
public class MapSupportFragment extends SupportMapFragment {
    private GoogleMapController mapController;

    public static MapSupportFragment newInstance() {
        return new MapSupportFragment();
    }

    public void setMapController(GoogleMapController mapController) {
        this.mapController = mapController;
    }

    public void setEnabled(boolean enabled) {
        if (getView() != null) {
            getView().setEnabled(enabled);
        }
        // Location is turned on only when enabled is true and the map is ready. Without a
        // controller only the view changes, and when the view is null only the controller step
        // runs.
        if (mapController != null) {
            mapController.setLocationEnabled(enabled && mapController.isMapReady());
        }
    }
}
