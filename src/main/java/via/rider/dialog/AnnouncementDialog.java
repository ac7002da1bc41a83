/*
 * Builds a non-cancelable AlertDialog from an announcement's title and message, and puts its
 * buttons into the positive, negative and neutral slots in list order. A click on a KEEP_WAITING
 * button calls onKeepWaiting on the listener, and a click on any other button calls onCancelRide.
 * Construct the dialog, optionally set a dismiss listener, then call show.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/** Shows a server announcement with up to three of its buttons. */
public class AnnouncementDialog {

    public interface ActionListener {
        void onKeepWaiting();

        void onCancelRide();
    }

    /**
     * The slot order is fixed. The loop stops at this array's length, so a fourth or later button
     * in the announcement gets no slot.
     */
    private static final int[] BUTTON_POSITIONS = {
            DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};

    private final AlertDialog dialog;

    public AnnouncementDialog(Activity activity, Announcement announcement, ActionListener actionListener) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(announcement.getTitle())
                .setMessage(announcement.getMessage())
                .setCancelable(false)
                .create();
        List<AnnouncementButton> buttons = announcement.getButtons();
        for (int i = 0; i < buttons.size() && i < BUTTON_POSITIONS.length; i++) {
            AnnouncementButton button = buttons.get(i);
            dialog.setButton(BUTTON_POSITIONS[i], button.getText(), (dialogInterface, which) -> {
                // equals is called on the constant, so a null action does not throw; it falls
                // through to onCancelRide.
                if (AnnouncementButtonAction.KEEP_WAITING.equals(button.getAction())) {
                    actionListener.onKeepWaiting();
                } else {
                    actionListener.onCancelRide();
                }
            });
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
    }

    public void show() {
        dialog.show();
    }
}
