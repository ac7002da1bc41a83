/*
 * One button of an Announcement: its label, the action it triggers, and ActionData, such as a
 * prescheduled ride id, to act on.
 */
package via.rider.infra.entity.announcement;

import java.io.Serializable;

public class AnnouncementButton implements Serializable {
    private String text;
    private AnnouncementButtonAction action;
    private ActionData actionData;

    public String getText() {
        return text;
    }

    public AnnouncementButtonAction getAction() {
        return action;
    }

    public ActionData getActionData() {
        return actionData;
    }
}
