/*
 * Text helpers. One puts a base typeface span over the whole text and a second typeface over the
 * highlighted substrings. The other turns any object into a string, with null giving an empty
 * string.
 */
package via.rider.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;

import java.util.List;

/** Text formatting helpers. */
public class ObjectFormatter {

    protected ObjectFormatter() {
    }

    public static CharSequence formatWithTypefaces(Context context, String text, List<String> highlightedParts,
                                                   int textTypefaceRes, int highlightTypefaceRes) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new TypefaceSpan(context.getString(textTypefaceRes)), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String highlightTypeface = context.getString(highlightTypefaceRes);
        for (String part : highlightedParts) {
            // Only the first occurrence of each part is highlighted, and null, empty or absent
            // parts are skipped; for example, "Main" in "Main St, Main" is spanned over 0 to 4
            // only.
            int start = TextUtils.isEmpty(part) ? -1 : text.indexOf(part);
            if (start >= 0) {
                spannable.setSpan(new TypefaceSpan(highlightTypeface), start, start + part.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public static String format(Object value) {
        // Null gives "" rather than the "null" that String.valueOf would return.
        return value == null ? "" : String.valueOf(value);
    }
}
