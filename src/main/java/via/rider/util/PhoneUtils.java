/*
 * Phone-number helpers built on libphonenumber. They resolve a region to a CountryInfo with its
 * dialing code, display name and flag, and they list every supported region sorted by name. They
 * also strip a number to its digits and rewrite an Editable in the as-you-type format of a region.
 */
package via.rider.util;

import android.content.Context;
import android.text.Editable;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import sarasota.florida.R;
import via.rider.country.CountryInfo;

public class PhoneUtils {
    private static final String DEFAULT_ISO = "US";

    public static CountryInfo findCountry(Context context, String iso) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String region = iso == null ? "" : iso.toUpperCase(Locale.ROOT);
        // The fallback order is the given region (case-insensitive; null goes straight to the
        // fallback), then the device locale's country, then "US".
        if (!phoneUtil.getSupportedRegions().contains(region)) {
            String localeRegion = Locale.getDefault().getCountry();
            region = phoneUtil.getSupportedRegions().contains(localeRegion) ? localeRegion : DEFAULT_ISO;
        }
        return createCountry(phoneUtil, region);
    }

    public static List<CountryInfo> getCountries(Context context) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        List<CountryInfo> countries = new ArrayList<>();
        for (String region : phoneUtil.getSupportedRegions()) {
            countries.add(createCountry(phoneUtil, region));
        }
        // Names are the default locale's display names, compared without regard to case.
        Collections.sort(countries, (first, second) -> first.getName().compareToIgnoreCase(second.getName()));
        return countries;
    }

    public static String normalizePhone(String phone) {
        StringBuilder normalized = new StringBuilder();
        // A leading plus sign, after any whitespace, is kept, and every other non-digit is
        // dropped; for example, " +1 (212) 555-0100" gives "+12125550100".
        if (phone.trim().startsWith("+")) {
            normalized.append('+');
        }
        for (char c : phone.toCharArray()) {
            if (Character.isDigit(c)) {
                normalized.append(c);
            }
        }
        return normalized.toString();
    }

    /**
     * Feeds each digit to a fresh formatter and keeps its last output, so characters the user
     * typed are replaced by the formatter's own; text with no digits becomes empty. It returns
     * false and leaves the text untouched when the text already matches, so the caller only moves
     * the cursor after a real rewrite.
     */
    static boolean formatNational(Editable text, String region) {
        AsYouTypeFormatter formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(region);
        String formatted = "";
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                formatted = formatter.inputDigit(c);
            }
        }
        if (formatted.equals(text.toString())) {
            return false;
        }
        text.replace(0, text.length(), formatted);
        return true;
    }

    private static CountryInfo createCountry(PhoneNumberUtil phoneUtil, String region) {
        return new CountryInfo(region,
                "+" + phoneUtil.getCountryCodeForRegion(region),
                new Locale("", region).getDisplayCountry(),
                getFlagResId(region));
    }

    private static int getFlagResId(String region) {
        switch (region) {
            case "US":
                return R.mipmap.us_flag;
            case "IL":
                return R.mipmap.il_flag;
            default:
                // Regions other than US and IL get 0, which is not a valid resource id.
                return 0;
        }
    }
}
