/*
 * Names three actions that an announcement button can stand for.
 */
package via.rider.infra.entity.announcement;

public enum AnnouncementButtonAction {
    KEEP_WAITING,
    CANCEL_PRESCHEDULED_RIDE,
    DISMISS
}
