// Stand-in for Google Play services (a device-side host; the real client does nothing without it).
// Keeps: the contract of an app-supplied location source for the map's my-location layer.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
