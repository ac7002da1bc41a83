// Stand-in for Google Play services (a device-side host; the real client does nothing without it).
// Keeps: the listener that receives location fixes.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
