/*
 * Shows and hides the soft keyboard through InputMethodManager, working on a given view or on the
 * activity's focused view.
 */
package via.rider.infra.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    public static void forceShowKeyboard(View view, Context context) {
        // Focus comes first, because showSoftInput acts for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void showKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // Without a focused view, nothing happens.
        if (focused != null) {
            forceShowKeyboard(focused, activity);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's window token is used, so any view in the window can hide the keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
