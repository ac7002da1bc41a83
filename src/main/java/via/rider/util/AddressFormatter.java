package via.rider.util;

import android.text.TextUtils;

import via.rider.frontend.entity.history.HistoryAddress;

public class AddressFormatter {

    public static String format(HistoryAddress address) {
        return TextUtils.isEmpty(address.getLabel()) ? address.getStreet() : address.getLabel();
    }
}
