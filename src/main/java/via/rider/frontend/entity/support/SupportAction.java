package via.rider.frontend.entity.support;

import java.io.Serializable;

/** A support option offered for a past ride, e.g. reporting a driver no-show. */
public class SupportAction implements Serializable {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
