/*
 * Reply to MultilegRouteRequest, giving back a route id with its legs, price items and disclaimer
 * text, read through getters only.
 */
package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.multileg.MultilegLeg;
import via.rider.frontend.entity.multileg.MultilegPriceItem;

/** The legs, prices (total, public transport, via) and disclaimer of a route. */
public class MultilegRouteResponse {
    private String routeId;
    /**
     * Both lists are returned directly, not copied, and stay null unless filled.
     */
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
