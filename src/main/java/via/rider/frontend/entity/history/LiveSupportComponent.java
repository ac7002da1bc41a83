package via.rider.frontend.entity.history;

import java.io.Serializable;

/** The "report an issue" header and button text of a history entry. */
public class LiveSupportComponent implements Serializable {
    private String title;
    private String buttonTitle;

    public String getTitle() {
        return title;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }
}
