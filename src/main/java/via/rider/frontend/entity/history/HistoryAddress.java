package via.rider.frontend.entity.history;

import java.io.Serializable;

/** An origin or destination of a past ride. */
public class HistoryAddress implements Serializable {
    private String label;
    private String street;

    public String getLabel() {
        return label;
    }

    public String getStreet() {
        return street;
    }
}
