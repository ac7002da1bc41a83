// Stand-in for Google Play services.
// Public constructor so a test can make the marker it taps through GoogleMap.clickMarker.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final LatLng position;
    private final String title;

    public Marker(String id, LatLng position, String title) {
        this.id = id;
        this.position = position;
        this.title = title;
    }

    public String getId() { return id; }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }
}
