// Stand-in for Google Play services (a device-side host; the real client does nothing without it).
// Keeps: the callback that receives the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
