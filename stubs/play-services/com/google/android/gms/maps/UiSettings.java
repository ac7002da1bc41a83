// Stand-in for Google Play services.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Shared by all gestures.
     */
    private boolean gesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) { gesturesEnabled = enabled; }

    public boolean isScrollGesturesEnabled() { return gesturesEnabled; }
}
