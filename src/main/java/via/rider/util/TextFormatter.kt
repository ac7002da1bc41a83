/*
 * Formats text for display. It trims strings, renders cent amounts as plain numbers, and shows or
 * hides a TextView depending on whether there is text. It also swaps dashes in a range for a
 * localized word meant for spoken accessibility output.
 */
package via.rider.util

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import java.text.DecimalFormat


import sarasota.florida.R

object TextFormatter : ObjectFormatter() {
    /**
     * The pattern 0.00 always gives two decimals and at least one integer digit, so 0.05 prints as
     * 0.05.
     */
    private val decimalFormat: DecimalFormat = DecimalFormat("0.00")

    @JvmStatic
    fun trimmed(string: String): String {
        return string.trim()
    }

    @JvmStatic
    fun formatCents(cents: Int): String {
        // Whole amounts drop decimals: 1500 gives 15, 1550 gives 15.50 and 5 gives 0.05, while
        // zero and negatives give 0.
        return if (cents > 0)
            if (cents % 100 == 0) (cents / 100).toString()
            else decimalFormat.format(cents / 100.0).toString()
        else
            0.toString()
    }

    fun TextView.setTextOrHide(s: String?) {
        setTextOrHide(s, this)
    }

    @JvmStatic
    fun setTextOrHide(s: String?, textView: TextView) {
        // Null and empty both set GONE, which also frees the view's layout space.
        if (s == null || s.isEmpty()) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = s
        }
    }

    @JvmStatic
    fun localizeRange(message: String, context: Context): String? {
        return if (!TextUtils.isEmpty(message)) {
            // Every dash is replaced, not only the first; for example, 9-17 becomes 9, then the
            // talkback_until text, then 17.
            message.replace(
                    "-",
                    context.getString(R.string.talkback_until),
                    false
            )
        } else {
            // An empty message yields null, not an empty string, so callers must handle null.
            null
        }
    }
}
