// Stand-in for Google Play services (a device-side host; the real client does nothing without it).
// Keeps: the style JSON.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
