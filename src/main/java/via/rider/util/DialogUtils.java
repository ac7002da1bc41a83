/*
 * Builds and shows AlertDialogs on the given activity: simple notices, confirmations, and a
 * phone-verification error that can lead to an email to support. Each dialog is shown as soon as
 * it is built. The untitled confirmation delegates to the titled one with a null title. The notice
 * and error dialogs are not cancelable, so their buttons are the only way to close them.
 */
package via.rider.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import sarasota.florida.R;
import via.rider.callbacks.ProgressCallback;
import via.rider.frontend.error.PhoneVerificationGeneralError;

/** Alert dialogs of the app. */
public class DialogUtils {

    public static void showNoConnectionDialog(Activity activity, DialogInterface.OnClickListener listener) {
        // Only OK closes this dialog; a null listener still dismisses it.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_no_connection_title)
                .setMessage(R.string.dialog_no_connection_message)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .show();
    }

    public static void showDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .show();
    }

    public static void showConfirmationDialog(Activity activity, String message,
                                              String positiveText, DialogInterface.OnClickListener positiveListener,
                                              String negativeText, DialogInterface.OnClickListener negativeListener,
                                              boolean cancelable) {
        // A null title leaves the dialog without a title area.
        showTitledConfirmationDialog(activity, null, message, positiveText, positiveListener, negativeText,
                negativeListener, cancelable);
    }

    public static void showTitledConfirmationDialog(Activity activity, String title, String message,
                                                    String positiveText, DialogInterface.OnClickListener positiveListener,
                                                    String negativeText, DialogInterface.OnClickListener negativeListener,
                                                    boolean cancelable) {
        // A click on either button runs its listener and dismisses the dialog; cancelable decides
        // whether back or an outside touch can close it as well.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * Shows the error's own message; the neutral button opens an email to support with
     * supportMessage as its body.
     */
    public static void showDialog(Activity activity, String supportMessage, PhoneVerificationGeneralError error,
                                  ProgressCallback progressCallback, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(error.getMessage())
                .setPositiveButton(android.R.string.ok, listener)
                .setNeutralButton(R.string.dialog_contact_support, (dialog, which) -> {
                    // onStart and onFinish bracket the launch, and finally makes onFinish run even
                    // when starting the chooser throws.
                    progressCallback.onStart();
                    try {
                        // ACTION_SENDTO with a mailto URI limits the choice to email apps; the
                        // address and subject come from string resources.
                        Intent email = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", activity.getString(R.string.support_email_address), null));
                        email.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.support_email_subject));
                        email.putExtra(Intent.EXTRA_TEXT, supportMessage);
                        // The chooser asks for an app each time and uses the button's own text as
                        // its title.
                        activity.startActivity(Intent.createChooser(email, activity.getString(R.string.dialog_contact_support)));
                    } finally {
                        progressCallback.onFinish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
