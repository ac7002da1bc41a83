/*
 * Ride part of one history entry. It has no setters or constructor arguments, so its fields are
 * set only by deserialization or reflection.
 */
package via.rider.frontend.entity.history;

import java.io.Serializable;
import java.util.ArrayList;

import via.rider.frontend.entity.ride.RideProvider;

/** The ride part of a history entry. */
public class HistoryDetailsElement implements Serializable {
    private LiveSupportComponent liveSupportComponent;
    private RideProvider rideSupplier;
    /**
     * Cost is kept only as a formatted string, with no numeric amount.
     */
    private String rideCostStr;
    private int passengersCount;
    /**
     * The getters return these stored lists themselves, so a caller that modifies a returned list
     * changes this element.
     */
    private ArrayList<HistoryAddress> originAddress;
    private ArrayList<HistoryAddress> destinationAddress;
    private String driverName;

    public LiveSupportComponent getLiveSupportComponent() {
        return liveSupportComponent;
    }

    public RideProvider getRideSupplier() {
        return rideSupplier;
    }

    public String getRideCostStr() {
        return rideCostStr;
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    public ArrayList<HistoryAddress> getOriginAddress() {
        return originAddress;
    }

    public ArrayList<HistoryAddress> getDestinationAddress() {
        return destinationAddress;
    }

    public String getDriverName() {
        return driverName;
    }
}
