/*
 * Dialog click handler that, for any button pressed, gives the address carried by an address event
 * to the map activity's address controller, passing true.
 */
package via.rider.activities;

import android.content.DialogInterface;

import via.rider.eventbus.event.AddressEvent;

class EventDialogClickListener implements DialogInterface.OnClickListener {
    final MapActivity activity;
    final AddressEvent event;

    EventDialogClickListener(MapActivity activity, AddressEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.getAddressController().setAddress(event.getAddress(), true);
    }
}
