package via.rider.eventbus.event;

import android.location.Address;

/** An address offered to the rider. */
public class AddressEvent {
    private final Address address;

    public AddressEvent(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }
}
