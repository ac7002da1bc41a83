// Stand-in for Google Play services (a device-side host; the real client does nothing without it).
// Keeps: the API token a GoogleApiClient is built with.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    private LocationServices() {
    }
}
