/*
 * Display data for one leg of a multileg trip: its mode, texts, transit service and line, price,
 * and pickup and dropoff titles with their times. There is no constructor or setter, so the fields
 * come from deserialization, and any getter can return null.
 */
package via.rider.frontend.entity.multileg;

/** One leg of a multileg route, with its display texts. */
public class MultilegLeg {
    private MultilegLegType type;
    private String title;
    private String instructions;
    private String secondaryInstructions;
    private String legId;
    private String serviceName;
    private String lineName;
    private String lineColor;
    private String boundDestination;
    /**
     * Price is a preformatted string, not a number.
     */
    private String price;
    private String pickupTimeTitle;
    /**
     * Each time is paired with its own title string, and both parts can be null independently.
     */
    private MultilegLegTime departureTime;
    private String dropoffTimeTitle;
    private MultilegLegTime arrivalTime;

    public MultilegLegType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getSecondaryInstructions() {
        return secondaryInstructions;
    }

    public String getLegId() {
        return legId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getLineName() {
        return lineName;
    }

    // "#RRGGBB"
    public String getLineColor() {
        // The value is not validated. Passing a missing or malformed value to Color.parseColor
        // throws.
        return lineColor;
    }

    public String getBoundDestination() {
        return boundDestination;
    }

    public String getPrice() {
        return price;
    }

    public String getPickupTimeTitle() {
        return pickupTimeTitle;
    }

    public MultilegLegTime getDepartureTime() {
        return departureTime;
    }

    public String getDropoffTimeTitle() {
        return dropoffTimeTitle;
    }

    public MultilegLegTime getArrivalTime() {
        return arrivalTime;
    }
}
