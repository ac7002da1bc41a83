/*
 * A full-size overlay with a dimmed background and a panel pinned to its bottom, listing support
 * actions as tappable text rows. showActions rebuilds the rows and opens the sheet. Tapping a row
 * or the dimmed area closes it, and a row also passes its action to the callback. Visibility is
 * the only open state: isOpen reads it and close sets it to GONE.
 */
package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.List;

import sarasota.florida.R;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.infra.interfaces.ActionCallback;

/** A bottom sheet listing a ride's support actions, one row each. */
public class HistoryDetailsSupportBottomSheet extends FrameLayout {

    private final LinearLayout actionsContainer;

    public HistoryDetailsSupportBottomSheet(Context context) {
        this(context, null);
    }

    public HistoryDetailsSupportBottomSheet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(ContextCompat.getColor(context, R.color.progress_overlay));
        // Taps on the dimmed area outside the panel close the sheet.
        setOnClickListener(view -> close());

        actionsContainer = new LinearLayout(context);
        actionsContainer.setOrientation(LinearLayout.VERTICAL);
        actionsContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.card_background));
        // Because it is clickable, the panel consumes taps that land on it between rows, so they
        // never reach the overlay's close listener.
        actionsContainer.setClickable(true);
        addView(actionsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Starts hidden until showActions is called.
        setVisibility(View.GONE);
    }

    public boolean isOpen() {
        return getVisibility() == View.VISIBLE;
    }

    public void close() {
        setVisibility(View.GONE);
    }

    public void showActions(List<SupportAction> actions, ActionCallback<SupportAction> callback) {
        // Old rows are removed first, so repeated calls never stack lists; an empty list still
        // opens an empty panel.
        actionsContainer.removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.screen_padding);
        for (SupportAction action : actions) {
            TextView row = new TextView(getContext());
            row.setText(action.getTitle());
            // getDimension already returns pixels, so the size is set in px; setting it as sp
            // would scale it a second time.
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_body));
            row.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(view -> {
                // Closes before calling the callback, so the callback may reopen the sheet with
                // new actions.
                close();
                callback.call(action);
            });
            actionsContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setVisibility(View.VISIBLE);
    }
}
