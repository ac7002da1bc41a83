/*
 * Keeps the text of the address chosen for the map screen's pin. setAddress formats an Address,
 * records it in history, can move the map to it, and posts a SetAddressEvent. setResolvedAddress
 * only updates the stored text.
 */
package via.rider.controllers;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import via.rider.ViaRiderApplication;
import via.rider.activities.MapActivityBase;
import via.rider.eventbus.event.SetAddressEvent;
import via.rider.repository.AddressHistoryRepository;
import via.rider.util.AddressFormatter;

/** The address of the map screen's pin. */
public class AddressController {
    private final MapActivityBase activity;
    private final AddressHistoryRepository historyRepository;
    private String currentAddress;

    public AddressController(MapActivityBase activity, AddressHistoryRepository historyRepository) {
        this.activity = activity;
        this.historyRepository = historyRepository;
    }

    public void setAddress(Address address, boolean centerOnTarget) {
        String text = AddressFormatter.format(address);
        currentAddress = text;
        historyRepository.addAddress(text);
        // Recentring needs both coordinates and a map controller. The formatted text is passed
        // along, so the controller completes with it and does no lookup.
        if (centerOnTarget && address.hasLatitude() && address.hasLongitude() && activity.getMapController() != null) {
            activity.getMapController().requestAddress(new LatLng(address.getLatitude(), address.getLongitude()), text, true, 0, null);
        }
        ViaRiderApplication.getInstance().getEventBus().post(new SetAddressEvent(text));
    }

    public void setResolvedAddress(String address) {
        // Unlike setAddress, this neither records history nor posts an event.
        currentAddress = address;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }
}
