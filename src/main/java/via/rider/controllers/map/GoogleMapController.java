/*
 * Links a GoogleMap to the map screen. Camera and marker callbacks become event bus posts and
 * MapControllerListener calls. Device fixes can pull the camera along while following is on.
 * Address requests finish either from given text or from a network lookup. setStartLocation moves
 * the camera, and the first camera idle after it marks the controller initialized; until then
 * getCurrentLatLng returns the start location. Address lookups use pendingRequest as a token, so
 * only the newest one reaches its callback. Service bounds are a plain list that lookupAddress
 * searches in order.
 */
package via.rider.controllers.map;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.CredentialsHolder;
import via.rider.components.CurrentLocationButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapWrapperLayoutHost;
import via.rider.eventbus.event.CameraStateEvent;
import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.location.AddressResult;
import via.rider.frontend.request.AddressLookupRequest;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.listeners.AddressCallback;
import via.rider.util.CredentialsErrorHandler;

/** Drives the map of a map screen. */
public class GoogleMapController {
    private static final float DEFAULT_ZOOM = 15f;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /**
     * Device moves shorter than this many metres do not move a following camera.
     */
    private static final float FOLLOW_MIN_DISTANCE_METERS = 10f;

    private final Activity activity;
    private final MapWrapperLayoutHost.MapControllerListener listener;
    private GoogleMap googleMap;
    private boolean mapLoaded;
    private boolean initialized;
    private boolean startMovePending;
    /**
     * True until a gesture, a map interaction or a drag turns it off; onRecenter and reset turn it
     * back on.
     */
    private boolean followingLocation = true;
    /**
     * A shared flag read through shouldResolveAddress. Gestures, drags, camera idles and location
     * moves set it. Pinch zoom and a requestAddress that moves the camera clear it.
     */
    private boolean resolveAddressOnMove = true;
    private boolean locationEnabled;
    private LatLng startLocation;
    private LatLng deviceLocation;
    private CameraPosition cameraPosition;
    private double bearing;
    private List<AddressResult> serviceBounds = new ArrayList<>();
    private ServiceAreaRequest.RequestState requestState = ServiceAreaRequest.RequestState.UNKNOWN;
    /**
     * The token of the latest address request; a lookup reply counts only while its own request is
     * still this one.
     */
    private ServiceAreaRequest pendingRequest;
    private Marker selectedMarker;
    private CurrentLocationButton currentLocationButton;
    private InRideLocationButton inRideLocationButton;

    public GoogleMapController(Activity activity, GoogleMap googleMap, MapWrapperLayoutHost.MapControllerListener listener) {
        this.activity = activity;
        this.listener = listener;
        setGoogleMap(googleMap);
    }

    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (googleMap != null) {
            // Each map that is set gets the three listeners; a null map is stored without them.
            googleMap.setOnCameraMoveStartedListener(this::onCameraMoveStarted);
            googleMap.setOnCameraIdleListener(this::onCameraIdle);
            googleMap.setOnMarkerClickListener(this::onMarkerClick);
        }
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    private void onCameraMoveStarted(int reason) {
        // Only user gestures stop following; camera moves made by this code keep it on.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            followingLocation = false;
            resolveAddressOnMove = true;
        }
        post(CameraStateEvent.CHANGE_STARTED);
    }

    private void onCameraIdle() {
        CameraPosition position = googleMap.getCameraPosition();
        // The first idle after setStartLocation finishes initialization and records the position
        // without telling the listener; later idles report the move.
        if (startMovePending) {
            startMovePending = false;
            initialized = true;
            cameraPosition = position;
        } else {
            listener.onCameraMoved(position);
        }
        // Compared with the bearing last passed to onBearingChanged.
        if (position.bearing != bearing) {
            listener.onBearingChanged(position.bearing);
        }
        // Set only after onCameraMoved has run, so the listener still sees the flag as the move
        // left it.
        resolveAddressOnMove = true;
        post(CameraStateEvent.CHANGE_FINISHED);
    }

    private boolean onMarkerClick(Marker marker) {
        post(CameraStateEvent.MARKER_CLICKED);
        selectedMarker = marker;
        post(marker);
        // Returning true consumes the click, so the map skips its default marker behaviour of
        // opening the info window and centring on the marker.
        return true;
    }

    public Marker getSelectedMarker() {
        return selectedMarker;
    }

    public void onLocationUpdated(Location location) {
        deviceLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // Following needs an initialized map; before that the fix is only stored.
        if (followingLocation && initialized && googleMap != null) {
            LatLng target = getCurrentLatLng();
            float[] distance = new float[1];
            Location.distanceBetween(target.latitude, target.longitude, deviceLocation.latitude, deviceLocation.longitude, distance);
            // distanceBetween writes metres into distance[0], e.g. a fix 6 m from the camera
            // target leaves the camera still, while one 12 m away recentres it.
            if (distance[0] >= FOLLOW_MIN_DISTANCE_METERS) {
                updateLocation(deviceLocation);
            }
        }
    }

    public boolean isFollowingLocation() {
        return followingLocation;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setStartLocation(LatLng latLng) {
        startLocation = latLng;
        // With no map or a null point, the location is only stored, and getCurrentLatLng still
        // returns it.
        if (googleMap != null && latLng != null) {
            startMovePending = true;
            googleMap.moveCamera(new CameraPosition(latLng, DEFAULT_ZOOM, 0f, 0f));
        }
    }

    public LatLng getCurrentLatLng() {
        // Before the first idle after setStartLocation, or with no recorded position, this is the
        // start location, which may be null.
        if (!initialized || cameraPosition == null) {
            return startLocation;
        }
        return cameraPosition.target;
    }

    public void onRecenter() {
        followingLocation = true;
    }

    public LatLng getCenterLocation() {
        // Prefers the latest device fix and falls back to the start location.
        return deviceLocation != null ? deviceLocation : startLocation;
    }

    public void refresh() {
        updateLocationButtons();
    }

    public void onMapInteraction() {
        followingLocation = false;
    }

    public boolean isMapReady() {
        // Needs both a map and a prior call to onMapLoaded.
        return googleMap != null && mapLoaded;
    }

    public void onMarkersCleared() {
        selectedMarker = null;
    }

    public void setCurrentLocationButton(CurrentLocationButton button) {
        currentLocationButton = button;
        attach(button);
    }

    public void setInRideLocationButton(InRideLocationButton button) {
        inRideLocationButton = button;
        attach(button);
    }

    private void attach(CurrentLocationButton button) {
        if (button != null) {
            // Clicks go to the listener's onRecenter, not straight to this controller.
            button.setOnClickListener(view -> listener.onRecenter());
        }
        updateLocationButtons();
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(enabled);
        }
    }

    public void onMapLoaded() {
        mapLoaded = true;
        updateLocationButtons();
    }

    public void onPause() {
        setMyLocationEnabled(false);
    }

    public void reset() {
        followingLocation = true;
        // Clearing the token makes any in-flight lookup reply be ignored.
        pendingRequest = null;
        requestState = ServiceAreaRequest.RequestState.UNKNOWN;
        listener.onMarkersCleared();
    }

    public boolean shouldResolveAddress() {
        return resolveAddressOnMove;
    }

    public void onMapZoomed(float previousSpan, float currentSpan) {
        if (googleMap == null || previousSpan <= 0f || currentSpan <= 0f) {
            return;
        }
        CameraPosition position = googleMap.getCameraPosition();
        // Each zoom level doubles the scale, so the change is log2 of the span ratio. Spreading
        // the fingers from 200 to 400 px adds 1, and pinching from 400 to 100 px subtracts 2. The
        // result is then clamped to the range 2 to 21.
        float zoom = (float) (position.zoom + Math.log(currentSpan / previousSpan) / Math.log(2));
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        // A zoom keeps the same target, so no new address lookup is wanted.
        resolveAddressOnMove = false;
        googleMap.moveCamera(new CameraPosition(position.target, zoom, position.tilt, position.bearing));
    }

    public void updateCameraPosition(CameraPosition position) {
        cameraPosition = position;
    }

    public boolean updateLocation(LatLng location) {
        // Returns false, moving nothing, for a null point, no map, or a point equal to the current
        // target.
        if (location == null || googleMap == null || location.equals(getCurrentLatLng())) {
            return false;
        }
        resolveAddressOnMove = true;
        googleMap.moveCamera(location);
        return true;
    }

    public void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
        updateLocationButtons();
    }

    private void updateLocationButtons() {
        if (currentLocationButton != null) {
            currentLocationButton.setEnabled(locationEnabled);
        }
        if (inRideLocationButton != null) {
            inRideLocationButton.setEnabled(locationEnabled);
        }
    }

    public void setRequestState(ServiceAreaRequest.RequestState requestState) {
        this.requestState = requestState;
    }

    public void requestAddress(LatLng target, String address, boolean centerOnTarget, int state, AddressCallback addressCallback) {
        // A fresh token replaces any earlier one, so replies to older lookups are dropped.
        final ServiceAreaRequest request = new ServiceAreaRequest();
        pendingRequest = request;
        if (centerOnTarget && updateLocation(target)) {
            // The address is resolved here, so the move itself needs no second lookup.
            resolveAddressOnMove = false;
        }
        // Known text completes at once, with no network request.
        if (address != null) {
            completeRequest(address, addressCallback);
            return;
        }
        Optional<RiderCredentials> credentials = CredentialsHolder.getCredentials();
        if (!credentials.isPresent()) {
            // Missing credentials end the request like a failure: the callback gets onComplete but
            // no address.
            CredentialsErrorHandler.handleMissingCredentials(activity);
            failRequest(addressCallback);
            return;
        }
        new AddressLookupRequest(credentials.get(), target.latitude, target.longitude, response -> {
            // A reply is dropped once a newer request or a reset has replaced or cleared the
            // token, and the callback then hears nothing.
            if (request == pendingRequest) {
                completeRequest(response.getAddress(), addressCallback);
            }
        }, error -> {
            if (request == pendingRequest) {
                failRequest(addressCallback);
            }
        }).setFailureInvestigation(new RequestFailureInvestigation(GoogleMapController.class, "requestAddress")).send();
    }

    /**
     * Ends the request without an address, so only onComplete is called.
     */
    private void failRequest(AddressCallback addressCallback) {
        pendingRequest = null;
        if (addressCallback != null) {
            addressCallback.onComplete();
        }
    }

    /**
     * A success calls onAddressFound before onComplete.
     */
    private void completeRequest(String address, AddressCallback addressCallback) {
        pendingRequest = null;
        if (addressCallback != null) {
            addressCallback.onAddressFound(address);
            addressCallback.onComplete();
        }
    }

    public void requestServiceArea(boolean centerOnTarget, int state, AddressCallback addressCallback) {
        // Recentres on the device location, or on the start location when there is none, then
        // reports completion at once.
        if (centerOnTarget) {
            updateLocation(getCenterLocation());
        }
        if (addressCallback != null) {
            addressCallback.onComplete();
        }
    }

    public void onBearingChanged(double bearing) {
        this.bearing = bearing;
    }

    public void onMapDragged(float dx, float dy) {
        resolveAddressOnMove = true;
    }

    public void onDragStateChanged(boolean dragStarted) {
        if (dragStarted) {
            followingLocation = false;
        }
    }

    public void setServiceBounds(List<AddressResult> serviceBounds) {
        // Null becomes an empty list. A non-null list is kept as given, and getServiceBounds
        // returns that same list.
        this.serviceBounds = serviceBounds != null ? serviceBounds : new ArrayList<>();
    }

    public boolean isServiceBoundsEmpty() {
        return serviceBounds.isEmpty();
    }

    public List<AddressResult> getServiceBounds() {
        return serviceBounds;
    }

    public AddressResult resolveAddress(LatLng location, boolean preferManualSelection) {
        // A null location means the current camera target.
        return lookupAddress(location != null ? location : getCurrentLatLng(), preferManualSelection);
    }

    public AddressResult lookupAddress(LatLng location, boolean preferManualSelection) {
        if (location == null) {
            return null;
        }
        // Without preferManualSelection, the first area containing the point wins. With it, the
        // first containing manual whitelist area wins, and otherwise the first containing area.
        // For areas A (plain) then B (manual), both containing the point, false gives A and true
        // gives B.
        AddressResult found = null;
        for (AddressResult area : serviceBounds) {
            if (area.contains(location.latitude, location.longitude)) {
                if (!preferManualSelection || area.isManualWhitelistSelection()) {
                    return area;
                }
                if (found == null) {
                    found = area;
                }
            }
        }
        // Null when no area contains the point.
        return found;
    }

    private static void post(Object event) {
        // Every event goes through the application's shared event bus.
        ViaRiderApplication.getInstance().getEventBus().post(event);
    }
}
