package via.rider.infra.entity.announcement;

import java.io.Serializable;
import java.util.ArrayList;

/** A message from the server shown as a dialog, with buttons that name their action. */
public class Announcement implements Serializable {
    private String title;
    private String message;
    private ArrayList<AnnouncementButton> buttons;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<AnnouncementButton> getButtons() {
        return buttons;
    }
}
