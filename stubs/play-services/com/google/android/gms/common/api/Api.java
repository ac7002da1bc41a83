// Stand-in for Google Play services (a device-side host; the real client does nothing without it).
// Keeps: the name of an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
