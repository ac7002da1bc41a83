// Stand-in for Google Play services (a device-side host; the real client does nothing without it).
// Keeps: only the type, used as the handle of a location-update subscription (the fused provider's
// result callbacks are not used; fixes come from the platform LocationManager, see LocationUpdater).
package com.google.android.gms.location;

public abstract class LocationCallback {
}
