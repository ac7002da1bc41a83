// Stand-in for Google Play services (a device-side host: the map renderer lives there; the real
// client does nothing without it). Draws nothing. Keeps what the app sets and reads: camera
// position, style, location source and my-location flag, UI settings, callbacks. A camera move
// reports "move started" at once and "idle" on the main looper, as the real map does.
// Test hooks (the stand-in shows no map to touch): moveCamera(LatLng) as the app's own move,
// moveCameraByGesture(LatLng) as the rider's drag, clickMarker(Marker) as a tap on a marker.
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
    private MapStyleOptions mapStyle;
    private LocationSource locationSource;
    private boolean locationSourceActive;
    private boolean myLocationEnabled;
    private Location myLocation;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Centres the camera on the target, keeping zoom, tilt and bearing. */
    public void moveCamera(LatLng target) {
        moveCamera(new CameraPosition(target, cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing));
    }

    public void moveCamera(CameraPosition position) {
        moveCamera(position, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** Test hook: the rider drags the map to the target. */
    public void moveCameraByGesture(LatLng target) {
        moveCamera(new CameraPosition(target, cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing),
            OnCameraMoveStartedListener.REASON_GESTURE);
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

    /** Test hook: the rider taps the marker. Returns whether the listener consumed the tap. */
    public boolean clickMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    /** Applies the style if it is a JSON array of stylers, as the real map requires. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        mapStyle = style;
        return true;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The source is activated while the my-location layer is enabled. */
    public void setLocationSource(LocationSource source) {
        deactivateLocationSource();
        locationSource = source;
        activateLocationSourceIfNeeded();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateLocationSourceIfNeeded();
        } else {
            deactivateLocationSource();
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The last fix the location source gave the my-location layer. */
    public Location getMyLocation() {
        return myLocation;
    }

    private void activateLocationSourceIfNeeded() {
        if (myLocationEnabled && locationSource != null && !locationSourceActive) {
            locationSourceActive = true;
            locationSource.activate(location -> myLocation = location);
        }
    }

    private void deactivateLocationSource() {
        if (locationSource != null && locationSourceActive) {
            locationSourceActive = false;
            locationSource.deactivate();
        }
    }

    /** Nothing is drawn, so the map counts as loaded right away: the callback runs on the main looper. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        mainHandler.post(() -> {
            if (onMapLoadedCallback != null) {
                onMapLoadedCallback.onMapLoaded();
            }
        });
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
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
