/*
 * A stop with a name and coordinates, set once by the constructor and read through getters; ticket
 * listing and multileg route requests send it.
 */
package via.rider.frontend.entity.ticket;

/** A place tickets are bought or used at. */
public class TicketLocation {
    private String stopId;
    private String name;
    /**
     * Latitude and longitude are primitive doubles, so they are never null.
     */
    private double lat;
    private double lng;

    public TicketLocation(String stopId, String name, double lat, double lng) {
        this.stopId = stopId;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }

    public String getStopId() {
        return stopId;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
