/*
 * Formats timestamps and numbers in the default locale, using java.text for times and
 * android.text.format for dates.
 */
package via.rider.util;

import android.text.format.DateFormat;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Formats times and numbers for display in the default locale. */
public class DateTimeFormatUtils {

    public static String timestampToTime(Long timestamp, String timezone) {
        java.text.DateFormat format = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, Locale.getDefault());
        // Without a zone name, the formatter uses the device's default zone; an unknown name makes
        // TimeZone fall back to GMT.
        if (timezone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        // The timestamp is unboxed here, so a null one throws NullPointerException.
        return format.format(new Date(timestamp));
    }

    public static CharSequence formatDate(long timestamp) {
        // The skeleton is reordered into the locale's own pattern, e.g. day before month where the
        // locale writes it that way.
        return DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEMMMdyyyy"), timestamp);
    }

    public static String formatTime(long timestamp) {
        return timestampToTime(timestamp, null);
    }

    public static String formatNumber(int number) {
        return String.format(Locale.getDefault(), "%d", number);
    }
}
