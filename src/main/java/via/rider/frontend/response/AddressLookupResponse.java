package via.rider.frontend.response;

/** The known address nearest to the looked-up point, or null when none is near. */
public class AddressLookupResponse {
    private String address;

    public String getAddress() {
        return address;
    }
}
