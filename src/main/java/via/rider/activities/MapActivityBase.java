/*
 * Base map screen that joins a Play services API client, a map fragment and a lazily built map
 * controller, and turns map, camera and event-bus callbacks into address and location updates.
 * onCreate connects the client and adds the map fragment. The map arrives in onMapReady, which
 * builds or updates the controller, applies the style, forces a service-bounds fetch, centres on
 * the start point and attaches a location source. That source needs both the client connection and
 * the map, so onConnected and onMapReady each try it. Subclasses supply the container, address
 * text, address resolution and bounds handling.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.IntentSender;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sarasota.florida.R;
import via.rider.ViaRiderApplication;
import via.rider.components.CurrentLocationButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapWrapperLayout;
import via.rider.components.MapWrapperLayoutHost;
import via.rider.controllers.ServiceAreaController;
import via.rider.controllers.map.GoogleMapController;
import via.rider.controllers.map.ServiceAreaRequest;
import via.rider.eventbus.event.CameraStateEvent;
import via.rider.eventbus.event.InternetConnectedEvent;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.eventbus.event.SetAddressEvent;
import via.rider.fragments.MapSupportFragment;
import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.location.AddressResult;
import via.rider.frontend.entity.location.LastKnownLocation;
import via.rider.frontend.entity.ride.RideProvider;
import via.rider.frontend.request.ServiceBoundsRequest;
import via.rider.frontend.response.ServiceBoundsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.listeners.AddressCallback;
import via.rider.listeners.map.MapStyleListener;
import via.rider.model.DeeplinkModel;
import via.rider.model.LocationType;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.util.CredentialsErrorHandler;
import via.rider.util.GpsHelper;
import via.rider.util.LocationUpdater;
import via.rider.util.PermissionHelper;
import via.rider.util.ResourceUtils;

public abstract class MapActivityBase extends LocationBaseActivity implements OnMapReadyCallback,
                                                                               GoogleMap.OnMapLoadedCallback,
                                                                               GoogleApiClient.ConnectionCallbacks,
    MapWrapperLayoutHost.MapControllerListener,
    MapStyleListener {

    private static final ViaLogger logger = ViaLogger.getLogger(MapActivityBase.class);

    protected AddressHistoryRepository    addressHistoryRepository;
    protected FavoritesAddressRepository  favoritesAddressRepository;
    protected SupportMapFragment          mapFragment;
    protected GoogleMap                   googleMap;
    protected MapWrapperLayout            mapWrapperLayout;
    protected Location                    lastLocation;
    protected CurrentLocationButton       currentLocationButton;
    protected ServiceAreaController       serviceController;
    protected ProposalDeeplink            proposalDeeplink          = null;
    protected boolean                     mapLoaded                 = false;
    protected RideProvider                provider                  = RideProvider.VIA;
    private   GoogleMapController         mapController;
    private   String                      mapStyle;
    private   String                      poiMapStyle;
    protected GoogleApiClient             googleApiClient;
    protected MapSupportFragment          mapSupportFragment;
    /**
     * Listeners waiting for the in-flight service-bounds request. The list is created on the first
     * fetchServiceBounds call and emptied on response or error; while it is non-empty, a
     * non-forced fetch sends nothing.
     */
    private   List<ServiceBoundsListener> pendingServiceBoundsListeners;
    /**
     * -1 matches no mode, so the first setMapStyleMode call made with a map present applies its
     * style.
     */
    private   int                         currentMapStyleMode       = -1;
    /**
     * Listener handed in by the map's LocationSource.activate; fixes are forwarded to it so the
     * map's my-location layer moves.
     */
    private   LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * Set by onConnected and cleared by onConnectionSuspended; together with mapLoaded it gates
     * startLocationSource.
     */
    private boolean locationSourceConnected;
    private LocationCallback locationCallback;
    /**
     * Receives the fixes requested in activate. Each one goes to the map's listener (when one is
     * attached) and to the controller, and the display is redrawn only while the controller
     * follows the location.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (locationChangedListener != null) {
                locationChangedListener.onLocationChanged(location);
            }
            getMapController().onLocationUpdated(location);

            if (getMapController().isFollowingLocation()) {
                updateMapDisplay();
            }
        }
    };

    /**
     * Needs both the client connection and a loaded map. It is called from onConnected and from
     * onMapReady, so whichever of the two comes last attaches the source, and an earlier call only
     * logs a warning. activate requests updates with 3000L and keeps the returned callback so
     * deactivate removes that same request.
     */
    private void startLocationSource() {
        if (locationSourceConnected && mapLoaded) {
            getMapController().getGoogleMap().setLocationSource(new LocationSource() {
                @Override
                public void activate(final OnLocationChangedListener listener) {
                    locationChangedListener = listener;
                    locationCallback = LocationUpdater.getInstance().requestLocationUpdates(locationListener, 3000L);
                    logger.verbose("LocationSource activated");
                }

                @Override
                public void deactivate() {
                    LocationUpdater.getInstance().removeLocationUpdates(locationCallback);
                    logger.verbose("LocationSource deactivated");
                }
            });
        } else {
            logger.warning("LocationSource was not attached to map");
        }
    }

    /**
     * Runs only once the controller is initialized. The null argument makes setAddressAndLocation
     * use the controller's current position.
     */
    private void setAddressForFirstTimeIfNeeded() {
        if (getMapController() != null) {
            if (getMapController().isInitialized()) {
                logger.debug("ADDRESS_ISSUES, setAddressForFirstTime()");
                setAddressAndLocation(null);
            }
        }
    }

    @Override
    protected void onInternetConnectionRestored() {
        super.onInternetConnectionRestored();

        logger.debug("ADDRESS_ISSUES, onInternetConnected()");
        setAddressForFirstTimeIfNeeded();
    }

    /**
     * Fills the address from the start point first, then stores the point on the controller;
     * before the controller exists only the address step runs.
     */
    public void centerOnStartLocation() {
        final LatLng latLng = getCurrentLocationForMapStart();
        logger.debug("CHECK_CURRENT_LOCATION, centerOnStartLocation() setAddressForFirstTime: " + latLng);
        setAddressAndLocation(latLng);

        if (getMapController() != null) {
            getMapController().setStartLocation(latLng);
        }
    }

    /**
     * Prefers coordinates passed as intent extras, and only when both extras are present;
     * otherwise the last known location is used. For example, extras 27.3 and -82.5 give
     * LatLng(27.3, -82.5) whatever the last fix was.
     */
    protected LatLng getCurrentLocationForMapStart() {
        LastKnownLocation lastKnownLocation = getLastKnownLocation();
        logger.debug("CHECK_CURRENT_LOCATION, getCurrentLocationForMapStart(), lastKnown: " +
            ((lastKnownLocation != null) ? lastKnownLocation.getLat() + ", " + lastKnownLocation.getLng() : null));

        LatLng resLocation;
        if (getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT")
            && getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG")) {
            resLocation = new LatLng(getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", lastKnownLocation.getLat()),
                getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", lastKnownLocation.getLng()));

            logger.debug("CHECK_CURRENT_LOCATION, return Extra current location: " +
                getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", lastKnownLocation.getLat()) +
                ", " + getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", lastKnownLocation.getLng()));
        } else {
            resLocation = new LatLng(lastKnownLocation.getLat(), lastKnownLocation.getLng());
        }

        return resLocation;
    }

    /**
     * Builds the controller the first time it is asked for after googleMap is set, then keeps the
     * same instance. It returns null before the map exists, which is why most callers check for
     * null.
     */
    public GoogleMapController getMapController() {
        if (mapController == null && googleMap != null) {
            mapController = new GoogleMapController(this, googleMap, this);
        }
        return mapController;
    }

    public List<ServiceBoundsListener> getPendingServiceBoundsListeners() {
        return pendingServiceBoundsListeners;
    }

    public abstract void prepareMapUi();

    public abstract void initMapOverlays();

    /**
     * Empty hook, called after followed location fixes, on map load and on camera changes.
     */
    public void updateMapDisplay() {
    }

    public abstract int getMapContainerId();

    public abstract void setAddressText(String address);

    public abstract void onServiceBoundsReceived(ServiceBoundsResponse response);

    /**
     * Method that actually sets the address & location on the map. Child classes can override.
     *
     * @return true if address was set, false if address is still unknown.
     */
    public boolean setAddressAndLocation(LatLng defaultValue) {
        // Starts the map request if no map is held yet; getMapAsync delivers the map later through
        // onMapReady, so the controller branch below can still find nothing in this call.
        if (googleMap == null) {
            initMapFragment();
        }

        setLocationEnabled(isGoogleMapReady());
        // An explicit point wins; otherwise the controller's current position is used, and false
        // means neither was available.
        if (defaultValue != null) {
            setAddressByLocation(defaultValue, getCurrentAddress());
            return true;
        } else {
            if (getMapController() != null && getMapController().getCurrentLatLng() != null) {
                logger.debug("setAddressAndLocation() latLng: " + getMapController().getCurrentLatLng().latitude + "," + getMapController().getCurrentLatLng().longitude);
                setAddressByLocation(getMapController().getCurrentLatLng(), getCurrentAddress());
                return true;
            }
        }

        return false;
    }

    public ServiceAreaController getServiceController() {
        if (serviceController == null) {
            serviceController = new ServiceAreaController();
        }

        return serviceController;
    }

    /**
     * Recentres through the controller, then pushes the resulting centre back as the new location;
     * nothing happens before the controller exists.
     */
    @Override
    @CallSuper
    public void onRecenter() {
        if (getMapController() != null) {
            getMapController().onRecenter();
            updateLocation(getMapController().getCenterLocation());
        }
    }

    protected void refreshMapController() {
        if (getMapController() != null) {
            getMapController().refresh();
        }
    }

    @Override
    @CallSuper
    public void onMapInteraction() {
        getMapController().onMapInteraction();
    }

    protected boolean isGoogleMapReady() {
        return getMapController() != null && getMapController().isMapReady();
    }

    /**
     * Subclasses can override
     */
    protected void onBeforeMarkerClick() {
        logger.debug("onBeforeMarkerClick");
    }

    /**
     * Subclasses can override
     */
    protected void onCameraChangeFinished() {
        logger.debug("onCameraChangeFinished");
    }

    /**
     * Subclasses can override
     */
    protected void onCameraChangeStarted() {
        logger.debug("onCameraChangeStarted");
    }

    @Override
    @CallSuper
    public void onMarkersCleared() {
        if (getMapController() != null) {
            getMapController().onMarkersCleared();
        }
    }

    /**
     * The in-ride button is attached only when the subclass returns one. Both buttons need the
     * controller, so this does its work only once onMapReady has created it.
     */
    protected void attachCurrentLocationButton() {
        if (getMapController() != null) {
            getMapController().setCurrentLocationButton(currentLocationButton);
            if (getInRideLocationButton() != null) {
                getMapController().setInRideLocationButton(getInRideLocationButton());
            }
        }
    }

    /**
     * Turns on the my-location layer only when location permissions are held, which is what the
     * lint suppression relies on. onResume calls it again, so a permission granted while paused
     * takes effect.
     */
    @SuppressLint("MissingPermission")
    public void enableMyLocation() {
        if (getMapController() != null) {
            if (PermissionHelper.hasPermissions(this, PermissionHelper.LOCATION_PERMISSIONS)) {
                getMapController().setMyLocationEnabled(true);
            }
        }
    }

    /**
     * Finds the fragment in the map container and asks for the map asynchronously. It returns
     * early if a map is already held or no fragment is found. Each call made before onMapReady
     * issues another getMapAsync.
     */
    protected void initMapFragment() {
        if (googleMap != null) {
            return;
        }

        mapSupportFragment = (MapSupportFragment) getSupportFragmentManager().findFragmentById(getMapContainerId());
        if (mapSupportFragment == null) {
            return;
        }

        mapSupportFragment.getMapAsync(this);
    }

    /**
     * Delivered on the main thread; each camera event is routed to its overridable hook.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStateChanged(CameraStateEvent event) {
        switch (event) {
            case CHANGE_STARTED: {
                onCameraChangeStarted();
                break;
            }
            case CHANGE_FINISHED: {
                onCameraChangeFinished();
                break;
            }
            case MARKER_CLICKED: {
                onBeforeMarkerClick();
                break;
            }
        }
    }

    @Override
    public void onConnected(@Nullable final Bundle bundle) {
        locationSourceConnected = true;
        startLocationSource();
    }

    @Override
    public void onConnectionSuspended(final int cause) {
        locationSourceConnected = false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failed connection goes to handleConnectionFailed; a successful one reaches
        // onConnected, which may attach the location source.
        googleApiClient = new GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addApi(Places.GEO_DATA_API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this::handleConnectionFailed)
            .build();
        googleApiClient.connect();

        addressHistoryRepository = new AddressHistoryRepository(this);
        mapWrapperLayout = findViewById(R.id.map_relative_layout);
        ViaRiderApplication.getInstance().getEventBus().register(this);
        favoritesAddressRepository = FavoritesAddressRepository.getInstance();
        mapFragment = MapSupportFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(getMapContainerId(), mapFragment, "map");
        fragmentTransaction.commit();
        currentLocationButton = findViewById(R.id.ivCurrentLocation);
        currentLocationButton.setButtonType(LocationType.LOCATION);
    }

    /**
     * Unregisters from the bus and disconnects the client before the superclass teardown runs.
     */
    @Override
    protected void onDestroy() {
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        googleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * While the activity is visible the event is only logged. When it is hidden, the first-time
     * address fill is tried; onInternetConnectionRestored runs the same fill.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetConnected(InternetConnectedEvent event) {
        if (activityVisible) {
            logger.debug("ADDRESS_ISSUES, OnInternetConnectedEvent, activity is visible");
        } else {
            logger.debug("ADDRESS_ISSUES, OnInternetConnectedEvent, activity is not visible, setAddressForFirstTime()");
            setAddressForFirstTimeIfNeeded();
        }
    }

    /**
     * Marks the map as loaded, then re-evaluates location enabling and redraws before notifying
     * the controller.
     */
    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        logger.debug("CHECK_FAV_ADDRESS, MAP_LOADED");
        logger.debug("1CLICK_STEP2, CommonBaseMapActivity, onMapLoaded()");

        setLocationEnabled(isGoogleMapReady());
        updateMapDisplay();
        getMapController().onMapLoaded();
    }

    /**
     * On the first call the googleMap field is still unset, so getMapController() returns null
     * unless a controller already exists, and the controller is built from the parameter. It must
     * exist before enableMyLocation, attachCurrentLocationButton and setMapController, which all
     * use it.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        logger.debug("onMapReady");
        if (getMapController() == null) {
            logger.debug("onMapReady creating getGoogleMapController() instance");
            mapController = new GoogleMapController(this, googleMap, this);

        } else {
            getMapController().setGoogleMap(googleMap);
        }

        enableMyLocation();
        attachCurrentLocationButton();
        mapSupportFragment.setMapController(getMapController());
        this.googleMap = googleMap;
        this.mapLoaded = true;

        if (googleMap == null) {
            return;
        }

        // The pickup marker bitmap's height is passed, together with the map, to the wrapper
        // layout.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.pickup_marker, null);
        int pickupMarkerHeight = bitmapDrawable.getBitmap().getHeight();
        mapWrapperLayout.init(this.googleMap, pickupMarkerHeight);
        // A seasonal style takes precedence; an empty one falls back to the bundled raw style.
        mapStyle = SeasonalConfigRepository.getInstance().getMapStyle(this);
        if (TextUtils.isEmpty(mapStyle)) {
            mapStyle = ResourceUtils.readRawResource(R.raw.map_style);
        }

        // Derives a second style by dropping the last character of the style's JSON array, its
        // closing bracket, and appending a rule that makes business points of interest visible.
        // For example, [{a}] becomes [{a},{poi.business on}]. This relies on the text ending
        // exactly in ].
        poiMapStyle = mapStyle.substring(0, mapStyle.length() - 1) +
            ",{\n" +
            "    \"featureType\": \"poi.business\",\n" +
            "    \"stylers\": [\n" +
            "      {\n" +
            "        \"visibility\": \"on\"\n" +
            "      }\n" +
            "    ]\n" +
            "  }]";

        setMapStyleMode(0);

        logger.debug("CHECK_FAV_ADDRESS, getmapasync");
        // Forced fetch with no listener, so the response reaches only onServiceBoundsReceived.
        fetchServiceBounds(null, true, new RequestFailureInvestigation(getClass(), "onMapReady"));
        // onMapLoaded follows once the map has finished rendering.
        this.googleMap.setOnMapLoadedCallback(this);
        initMapOverlays();
        prepareMapUi();
        logger.debug("CHECK_CURRENT_LOCATION, onMapReady");
        // Centring runs after overlays and UI are prepared, and the location source is tried last,
        // once mapLoaded is true.
        centerOnStartLocation();
        startLocationSource();
    }

    /**
     * Unpacks the marker into position, id and title for the subclass hook.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkerSelected(Marker marker) {
        onMarkerSelectedHook(marker.getPosition(), marker.getId(), marker.getTitle());
    }

    /**
     * Subclasses can hook in here.
     */
    protected void onMarkerSelectedHook(final LatLng point, final String id, final String title) {
    }

    /**
     * Forwards the pause to the map fragment and to the controller, each when present.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mapFragment != null) {
            mapFragment.onPause();
        }

        if (getMapController() != null) {
            getMapController().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mapFragment != null) {
            mapFragment.onResume();
        }
        enableMyLocation();
    }

    /**
     * No threadMode is set, so the bus delivers this on the posting thread. Only
     * SERVICE_AREA_LOADED has a hook, but every service-area event re-evaluates location enabling.
     */
    @Subscribe
    public void onServiceAreaEvent(ServiceAreaEvent event) {
        switch (event.getType()) {
            case SERVICE_AREA_LOADED: {
                onServiceAreaLoaded();
                break;
            }
        }

        setLocationEnabled(isGoogleMapReady());
    }

    protected void onServiceAreaLoaded() {
    }

    /**
     * Ignored by FavoritePickupDropoffActivity and while the activity is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetAddress(SetAddressEvent event) {
        if ((this instanceof FavoritePickupDropoffActivity) || (!activityVisible)) {
            return;
        }
        setAddressText(event.getAddress());
    }

    /**
     * Activates the service controller, and requests the map only when the location services check
     * passes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        logger.debug("onStart()");

        if (getServiceController() != null) {
            getServiceController().setActive(true);
        }

        if (GpsHelper.checkLocationServices(this)) {
            initMapFragment();
        }
    }

    /**
     * Deactivates the service controller before super.onStop, the reverse of onStart.
     */
    @Override
    protected void onStop() {
        logger.debug("onStop()");

        if (getServiceController() != null) {
            getServiceController().setActive(false);
        }

        super.onStop();
    }

    protected void resetMapController() {
        if (getMapController() != null) {
            getMapController().reset();
        }
    }

    /**
     * Asks once for the last location; a null result or a missing controller leaves lastLocation
     * unchanged.
     */
    protected void requestCurrentLocation() {
        if (!GpsHelper.checkLocationServices(this)) {
            return;
        }

        LocationUpdater.getInstance().requestLastLocation((location) -> {
            if (location != null) {
                if (getMapController() != null) {
                    lastLocation = location;
                    getMapController().onLocationUpdated(lastLocation);
                }
            }
        });
    }

    /**
     * Mode 0 applies the default style, any other mode also shows business points of interest.
     */
    protected void setMapStyleMode(int mapStyleMode) {
        // Repeat requests for the current mode are skipped. The mode is recorded only when a map
        // exists, so a call made before the map is ready is applied by the next call instead; a
        // switch from 0 to 1 applies the points-of-interest style.
        if (mapStyleMode != currentMapStyleMode) {
            if (googleMap != null) {
                googleMap.setMapStyle(new MapStyleOptions(mapStyleMode == 0 ? mapStyle : poiMapStyle));
                currentMapStyleMode = mapStyleMode;
            }
        }
    }

    /**
     * Sets the enabled state on the fragment and on all map gestures; the fragment part happens
     * even before the map exists.
     */
    protected void setMapGesturesEnabled(boolean isEnabled) {
        ((MapSupportFragment) mapFragment).setEnabled(isEnabled);
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(isEnabled);
        }
    }

    /**
     * Moves before the controller is initialized are ignored, and a pending proposal deeplink
     * leaves the address alone. When the controller asks for resolution, the current text is
     * dropped (null), so setAddressByLocation moves on to onAddressResolved unless a whitelist
     * label applies; otherwise the current text is kept.
     */
    @Override
    public void onCameraMoved(@NonNull final CameraPosition position) {
        if (getMapController() == null || !getMapController().isInitialized()) {
            logger.debug("GEOCODER_CHECK, FIRST default onCameraMoved: " + position);
            return;
        }

        logger.debug("GEOCODER_CHECK, onCameraMoved(): address = " + getCurrentAddress() + ", " + position);
        if (proposalDeeplink == null) {
            if (getMapController().shouldResolveAddress()) {
                setAddressByLocation(position.target, null);
            } else {
                setAddressByLocation(position.target, getCurrentAddress());
            }
        }

        onCameraPositionChanged(position);
    }

    @Override
    @CallSuper
    public void onMapZoomed(float previousSpan, float currentSpan) {
        if (getMapController() != null) {
            getMapController().onMapZoomed(previousSpan, currentSpan);
        }
    }

    @Override
    @CallSuper
    public void onMapTouchEvent(final MotionEvent motionEvent) {
    }

    protected abstract String getCurrentAddress();

    @Override
    public void onMapTouchEnded() {
        mapWrapperLayout.onTouchEnded();
    }

    public abstract InRideLocationButton getInRideLocationButton();

    /**
     * Location enabling is re-evaluated before the controller gets the new position, and the
     * display is redrawn last.
     */
    protected void onCameraPositionChanged(CameraPosition position) {
        setLocationEnabled(isGoogleMapReady());
        updateCameraPosition(position);
        updateMapDisplay();
    }

    protected void updateCameraPosition(CameraPosition position) {
        getMapController().updateCameraPosition(position);
    }

    @Override
    public void onDeeplinkReceived(final DeeplinkModel deeplinkModel) {
    }

    /**
     * Always asks with isCodeIfNotFound set to true.
     */
    protected AddressResult getAddressForLocation(final LatLng location) {
        return getAddress(location, true);
    }

    protected boolean updateLocation(LatLng location) {
        return getMapController().updateLocation(location);
    }

    protected void setLocationEnabled(boolean value) {
        if (getMapController() != null) {
            getMapController().setLocationEnabled(value);
        }
    }

    /**
     * Shorthand with no known address and no callback.
     */
    protected void requestAddressAt(LatLng target, boolean centerOnTarget, int state) {
        fetchAddressForLocation(target, null, centerOnTarget, state, null);
    }

    /**
     * Makes sure the map is requested, then resets the request state to UNKNOWN and fires the
     * camera-start hook before the controller's address request. Nothing is requested while the
     * controller is null.
     */
    protected void fetchAddressForLocation(LatLng target, String address, boolean centerOnTarget, int state, AddressCallback addressCallback) {
        initMapFragment();

        if (getMapController() != null) {
            getMapController().setRequestState(ServiceAreaRequest.RequestState.UNKNOWN);

            onCameraChangeStarted();
            getMapController().requestAddress(target, address, centerOnTarget, state, addressCallback);
        }
    }

    /**
     * Does nothing when the location services check fails. Otherwise it refreshes the last
     * location, then asks the controller for the service area, and the callback re-evaluates
     * location enabling once that completes.
     */
    protected void refreshServiceArea(boolean centerOnTarget, int state) {
        if (GpsHelper.checkLocationServices(this)) {
            requestCurrentLocation();
            if (getMapController() != null) {
                AddressCallback addressCallback = new AddressCallback() {
                    @Override
                    public void onComplete() {
                        setLocationEnabled(isGoogleMapReady());
                    }
                };
                getMapController().requestServiceArea(centerOnTarget, state, addressCallback);
            }
        }
    }

    /**
     * If Play services offers a resolution, it is started with request code 9000, so its result
     * comes back to this activity, and a failed launch is only logged. Without a resolution, the
     * location services check runs instead.
     */
    @Override
    public void handleConnectionFailed(final ConnectionResult connectionResult) {
        super.handleConnectionFailed(connectionResult);
        logger.warning("onConnectionFailed()");
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.warning("connection failed: " + e);
            }
        } else {
            GpsHelper.checkLocationServices(this);
        }
    }

    @Override
    @CallSuper
    public void onBearingChanged(final double bearing) {
        getMapController().onBearingChanged(bearing);
    }

    @Override
    @CallSuper
    public void onMapDragged(final float dx, final float dy) {
        getMapController().onMapDragged(dx, dy);
    }

    @Override
    @CallSuper
    public void onDragStateChanged(final boolean dragStarted) {
        getMapController().onDragStateChanged(dragStarted);
    }

    /**
     * A request is sent when forced, or when there are no cached bounds (or no controller) and
     * nothing is pending. A listener is queued only when a request is sent. For example, a first
     * non-forced call with empty bounds sends and queues A; a second call with B finds A pending,
     * sends nothing, and calls B at once only if the controller already holds bounds. Without
     * credentials, the missing-credentials handler runs instead of a request.
     */
    protected void fetchServiceBounds(ServiceBoundsListener listener, boolean forceRequest, RequestFailureInvestigation failureInvestigation) {
        final boolean isExecuteRequest =
            forceRequest || (
                (getMapController() == null || getMapController().isServiceBoundsEmpty()) &&
                    ((pendingServiceBoundsListeners == null) || pendingServiceBoundsListeners.isEmpty())
            );

        // Created after the check above, which treats null as no pending listeners.
        if (pendingServiceBoundsListeners == null) {
            pendingServiceBoundsListeners = new ArrayList<>();
        }

        final boolean addListener = listener != null && isExecuteRequest;
        if (addListener) {
            pendingServiceBoundsListeners.add(listener);
        }

        logger.debug("getServiceBounds isExecuteRequest=" + isExecuteRequest +
            " forceRequest=" + forceRequest + " getGoogleMapController() == null: " + (getMapController() == null) +
            " mPendingServiceBoundsListeners=" + pendingServiceBoundsListeners);

        if (isExecuteRequest) {
            final Optional<RiderCredentials> credentials = CredentialsHolder.getCredentials();
            if (credentials.isPresent()) {
                new ServiceBoundsRequest(
                    credentials.get(), getRequestContext(), getRequestLocation(), new ResponseListener<ServiceBoundsResponse>() {
                    @Override
                    public void onResponse(ServiceBoundsResponse serviceBoundsResponse) {
                        // Subclass handling runs before the queued listeners get the polygon list;
                        // the queue is then emptied so later non-forced calls can send again.
                        onServiceBoundsReceived(serviceBoundsResponse);

                        if (pendingServiceBoundsListeners != null) {
                            for (ServiceBoundsListener listener : pendingServiceBoundsListeners) {
                                if (listener != null) {
                                    listener.onServiceBoundsLoaded(serviceBoundsResponse.getPolygonList());
                                }
                            }
                            pendingServiceBoundsListeners.clear();
                        }
                    }
                },  new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError apiError) {
                        // Emptied so that the next non-forced call can start a new request.
                        pendingServiceBoundsListeners.clear();
                    }
                }).setFailureInvestigation(failureInvestigation).send();
            } else {
                CredentialsErrorHandler.handleMissingCredentials(this);
            }
        } else if (getMapController() != null && !getMapController().isServiceBoundsEmpty() && listener != null) {
            listener.onServiceBoundsLoaded(getMapController().getServiceBounds());
        }
    }

    /**
     * Null before the controller exists.
     */
    protected AddressResult getAddress(LatLng location, boolean isCodeIfNotFound) {
        return (getMapController() != null) ? getMapController().resolveAddress(location, isCodeIfNotFound) : null;
    }

    /**
     * Chooses the text in this order: a manual whitelist selection's label, then the given
     * non-empty address, then subclass resolution. For example, no whitelist match and a null
     * address lead to onAddressResolved(defaultValue).
     */
    protected void setAddressByLocation(LatLng defaultValue, String address) {
        AddressResult addressResult = getAddressForLocation(defaultValue);

        if (addressResult != null && addressResult.isManualWhitelistSelection()) {
            setAddressText(addressResult.getLabel());
        } else {
            if (!TextUtils.isEmpty(address)) {
                setAddressText(address);
            } else {
                logger.debug("setAddressByLocation() latLng: " + defaultValue);
                onAddressResolved(defaultValue);
            }
        }
    }

    protected AddressResult getAddressFor(LatLng source) {
        return (getMapController() != null) ? getMapController().lookupAddress(source, true) : null;
    }

    protected abstract void onAddressResolved(LatLng location);

    /**
     * Callback for fetchServiceBounds; it gets either a response's polygon list or the
     * controller's cached bounds.
     */
    protected interface ServiceBoundsListener {
        void onServiceBoundsLoaded(List<AddressResult> serviceBoundsList);
    }
}
