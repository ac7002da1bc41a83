// Stand-in for Google Play services.
// Draws nothing; keeps camera, style, location source (and its last fix), UI settings and callbacks. A camera move
// reports "move started" at once and "idle" on the main looper. Test hooks: moveCameraByGesture, clickMarker.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONException;

public class GoogleMap {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private LocationSource locationSource;
    public MapStyleOptions style;
    public Location myLocation;
    private boolean locationSourceActive;
    private boolean myLocationEnabled;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public void moveCamera(LatLng target) { moveCamera(target, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION); }

    public void moveCamera(CameraPosition position) {
        moveCamera(position, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void moveCameraByGesture(LatLng target) { moveCamera(target, OnCameraMoveStartedListener.REASON_GESTURE); }

    private void moveCamera(LatLng target, int reason) {
        CameraPosition p = cameraPosition;
        moveCamera(new CameraPosition(target, p.zoom, p.tilt, p.bearing), reason);
    }

    private void moveCamera(CameraPosition position, int reason) {
        cameraPosition = position;
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        mainHandler.post(() -> {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    /**
     * When the listener is unset or returns false, the real map centres on the marker and opens
     * its info window; here nothing follows.
     */
    public boolean clickMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    // Accepts only a JSON array of stylers, as the real map does.
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            if (style != null) new JSONArray(style.json);
            this.style = style;
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public UiSettings getUiSettings() { return uiSettings; }

    // The source is active while the my-location layer is enabled.
    public void setLocationSource(LocationSource source) {
        // A null source here means no fixes at all, whereas the real map then falls back to its
        // built-in provider.
        updateLocationSource(false);
        locationSource = source;
        updateLocationSource(myLocationEnabled);
    }

    /**
     * Play services throws SecurityException here without a location permission; this stub never
     * checks.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationSource(enabled);
    }

    private void updateLocationSource(boolean active) {
        if (locationSource == null || locationSourceActive == active) return;
        locationSourceActive = active;
        if (active) {
            locationSource.activate(location -> myLocation = location);
        } else {
            locationSource.deactivate();
        }
    }

    // Nothing is drawn, so the map counts as loaded at once.
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) mainHandler.post(callback::onMapLoaded);
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { onCameraMoveStartedListener = l; }

    public void setOnCameraIdleListener(OnCameraIdleListener l) { onCameraIdleListener = l; }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { onMarkerClickListener = l; }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
