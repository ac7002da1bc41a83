package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.location.AddressResult;

/** The service areas, each a polygon. */
public class ServiceBoundsResponse {
    private List<AddressResult> polygonList;

    public List<AddressResult> getPolygonList() {
        return polygonList;
    }
}
