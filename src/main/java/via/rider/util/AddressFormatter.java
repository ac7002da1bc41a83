/*
 * Picks one display line for an address.
 */
package via.rider.util;

import android.location.Address;
import android.text.TextUtils;

import via.rider.frontend.entity.history.HistoryAddress;

public class AddressFormatter {

    public static String format(HistoryAddress address) {
        // Uses the label when it is non-empty, otherwise the street.
        return TextUtils.isEmpty(address.getLabel()) ? address.getStreet() : address.getLabel();
    }

    public static String format(Address address) {
        // getMaxAddressLineIndex is -1 when there are no lines, which falls back to the feature
        // name.
        return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
    }
}
