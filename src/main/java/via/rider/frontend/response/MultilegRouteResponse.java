package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.multileg.MultilegLeg;
import via.rider.frontend.entity.multileg.MultilegPriceItem;

/** The legs of a route, its prices (total, public transport, via, in this order) and a disclaimer. */
public class MultilegRouteResponse {
    private String routeId;
    private List<MultilegLeg> legs;
    private List<MultilegPriceItem> prices;
    private String disclaimer;

    public String getRouteId() {
        return routeId;
    }

    public List<MultilegLeg> getLegs() {
        return legs;
    }

    public List<MultilegPriceItem> getPrices() {
        return prices;
    }

    public String getDisclaimer() {
        return disclaimer;
    }
}
