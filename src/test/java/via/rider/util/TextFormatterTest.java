/*
 * Checks TextFormatter's string helpers and its show-or-hide view helper against a Robolectric
 * context, with each case asserting one exact output.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DecimalFormatSymbols;

import sarasota.florida.R;

@RunWith(RobolectricTestRunner.class)
public class TextFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // Trimming, cents, hiding empty labels and the spoken range.
    @Test
    public void formatsAndHides() {
        assertEquals("a b", TextFormatter.trimmed("  a b \n"));
        assertEquals("0", TextFormatter.formatCents(0));
        // A negative amount gives "0", the same as zero.
        assertEquals("0", TextFormatter.formatCents(-250));
        // Whole amounts drop the decimals: 1200 cents gives "12", not "12.00".
        assertEquals("12", TextFormatter.formatCents(1200));
        // The separator is taken from the default locale, so the test passes in any locale; 1205
        // cents keeps the leading zero, giving 12, separator, 05.
        assertEquals("12" + DecimalFormatSymbols.getInstance().getDecimalSeparator() + "05", TextFormatter.formatCents(1205));

        TextView view = new TextView(context);
        TextFormatter.setTextOrHide("", view);
        assertEquals(View.GONE, view.getVisibility());
        TextFormatter.setTextOrHide("Bus 4", view);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Bus 4", view.getText().toString());

        String until = context.getString(R.string.talkback_until);
        // The hyphen is replaced by the talkback_until string with no spaces added, so "9-5"
        // becomes 9, that string, then 5.
        assertEquals("9" + until + "5", TextFormatter.localizeRange("9-5", context));
        // Empty input gives null rather than an empty string.
        assertNull(TextFormatter.localizeRange("", context));
    }
}
