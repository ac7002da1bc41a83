// Stand-in for Google Play services.
// Only the type, the handle of a location subscription (fixes come from LocationManager, see LocationUpdater).
package com.google.android.gms.location;

public abstract class LocationCallback {
}
