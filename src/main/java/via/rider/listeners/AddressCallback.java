package via.rider.listeners;

/** Told when an address request of the map controller is done. */
public interface AddressCallback {
    void onComplete();

    default void onAddressFound(String address) {
    }
}
