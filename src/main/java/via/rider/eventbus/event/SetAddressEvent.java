package via.rider.eventbus.event;

/** Posted when the rider's address was set. */
public class SetAddressEvent {
    private final String address;

    public SetAddressEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
