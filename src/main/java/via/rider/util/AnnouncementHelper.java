/*
 * Shows an announcement dialog when both the activity and the announcement allow it, and reports
 * whether it did so. The result and the source are logged either way.
 */
package via.rider.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import via.rider.announcement.model.AnnouncementSource;
import via.rider.dialog.AnnouncementDialog;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.logging.ViaLogger;

public class AnnouncementHelper {
    private static final ViaLogger logger = ViaLogger.getLogger(AnnouncementHelper.class);

    public static boolean showAnnouncement(Activity activity, Announcement announcement,
                                           AnnouncementDialog.ActionListener actionListener,
                                           DialogInterface.OnDismissListener onDismissListener,
                                           AnnouncementSource source) {
        // Refused when the activity is finishing, when there are no buttons, or when the title and
        // message are both empty; e.g. a title with no buttons is refused.
        if (activity.isFinishing() || announcement.getButtons() == null || announcement.getButtons().isEmpty()
                || (TextUtils.isEmpty(announcement.getTitle()) && TextUtils.isEmpty(announcement.getMessage()))) {
            logger.warning("Announcement from " + source + " cannot be shown");
            return false;
        }
        logger.info("Showing announcement from " + source + ": " + announcement.getTitle());
        AnnouncementDialog dialog = new AnnouncementDialog(activity, announcement, actionListener);
        // Set before show, so the listener is in place for any dismissal.
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
        // True means the dialog was shown, not that it was acted on.
        return true;
    }
}
