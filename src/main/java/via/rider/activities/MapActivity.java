/*
 * Map screen built on MapActivityBase. It supplies the layout, keeps an address controller created
 * on first use, and shows the resolved address in a text view. Service bounds from the server go
 * to the map controller, the polygon debugger and the service controller. Selecting a marker posts
 * an address event on the app bus, and onAddressEvent shows a dialog asking whether to use that
 * address while the screen is visible. A deeplink is turned into a stored proposal deeplink.
 */
package via.rider.activities;

import android.location.Address;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sarasota.florida.R;
import via.rider.ViaRiderApplication;
import via.rider.components.InRideLocationButton;
import via.rider.controllers.AddressController;
import via.rider.eventbus.event.AddressEvent;
import via.rider.frontend.entity.location.AddressResult;
import via.rider.frontend.response.ServiceBoundsResponse;
import via.rider.listeners.AddressCallback;
import via.rider.model.DeeplinkModel;
import via.rider.model.ProposalDeeplink;
import via.rider.util.AddressFormatter;
import via.rider.util.PolygonDebugger;

/** The map screen. */
public class MapActivity extends MapActivityBase {
    private AddressController addressController;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_map;
    }

    @Override
    public int getMapContainerId() {
        return R.id.map_container;
    }

    AddressController getAddressController() {
        // Built on the first call, using the address history repository from the base class.
        if (addressController == null) {
            addressController = new AddressController(this, addressHistoryRepository);
        }
        return addressController;
    }

    @Override
    public void prepareMapUi() {
        getAddressView().setHint(R.string.map_address_loading);
    }

    @Override
    public void initMapOverlays() {
        findViewById(R.id.ivPickupMarker).setVisibility(View.VISIBLE);
    }

    @Override
    public void setAddressText(String address) {
        getAddressView().setText(address);
    }

    private TextView getAddressView() {
        return findViewById(R.id.tvAddress);
    }

    @Override
    public void onServiceBoundsReceived(ServiceBoundsResponse response) {
        // A null polygon list is treated as empty, so the debugger and the service controller
        // still receive a list.
        List<AddressResult> polygons = response.getPolygonList() != null ? response.getPolygonList() : new ArrayList<>();
        List<AddressResult> permitted = new ArrayList<>();
        // Permitted polygons are those that contain the map's current position. The list stays
        // empty when there is no map controller or no current position.
        if (getMapController() != null) {
            getMapController().setServiceBounds(polygons);
            LatLng at = getMapController().getCurrentLatLng();
            for (AddressResult polygon : polygons) {
                if (at != null && polygon.contains(at.latitude, at.longitude)) {
                    permitted.add(polygon);
                }
            }
        }
        // The debugger and service controller are updated even without a map controller, with the
        // full list and the possibly empty permitted list.
        PolygonDebugger.setOriginPolygons(polygons);
        PolygonDebugger.setPermittedPolygons(permitted);
        PolygonDebugger.logPolygonsDetail();
        getServiceController().onServiceBoundsLoaded(polygons);
    }

    @Override
    protected String getCurrentAddress() {
        return getAddressController().getCurrentAddress();
    }

    @Override
    public InRideLocationButton getInRideLocationButton() {
        return null;
    }

    @Override
    protected void onAddressResolved(LatLng location) {
        // Skipped when the map controller or the location is missing.
        if (getMapController() == null || location == null) {
            return;
        }
        getMapController().requestAddress(location, null, false, 0, new AddressCallback() {
            @Override
            public void onAddressFound(String address) {
                getAddressController().setResolvedAddress(address);
                // An empty or null address is stored as it is in the controller but is shown as
                // the unknown-address string.
                setAddressText(TextUtils.isEmpty(address) ? getString(R.string.map_address_unknown) : address);
            }

            @Override
            public void onComplete() {
                // Runs when the lookup finishes; the location control is enabled only if the
                // Google map is ready.
                setLocationEnabled(isGoogleMapReady());
            }
        });
    }

    @Override
    protected void onMarkerSelectedHook(LatLng point, String id, String title) {
        // A bare Address in the default locale is built from the marker's title and coordinates,
        // with the title used as both the feature name and the first address line.
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(title);
        address.setAddressLine(0, title);
        address.setLatitude(point.latitude);
        address.setLongitude(point.longitude);
        ViaRiderApplication.getInstance().getEventBus().post(new AddressEvent(address));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(AddressEvent event) {
        // Events that arrive while the screen is not resumed are dropped, so no dialog opens
        // behind another screen.
        if (!activityVisible) {
            return;
        }
        Address address = event.getAddress();
        // Yes hands the event to EventDialogClickListener; No only closes the dialog.
        new AlertDialog.Builder(this)
            .setTitle(R.string.map_use_address_title)
            .setMessage(AddressFormatter.format(address))
            .setPositiveButton(via.rider.infra.R.string.yes, new EventDialogClickListener(this, event))
            .setNegativeButton(via.rider.infra.R.string.no, null)
            .show();
    }

    @Override
    public void onDeeplinkReceived(DeeplinkModel deeplinkModel) {
        super.onDeeplinkReceived(deeplinkModel);
        // The base handler runs first, then the converted deeplink replaces any earlier
        // proposalDeeplink.
        proposalDeeplink = ProposalDeeplink.from(deeplinkModel);
    }
}
