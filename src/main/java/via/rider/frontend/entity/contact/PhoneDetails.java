/*
 * Immutable phone number with its ISO country code and dialing code.
 */
package via.rider.frontend.entity.contact;

import java.io.Serializable;

/** A phone number as the rider entered it. */
public class PhoneDetails implements Serializable {
    private final String isoCountryCode;
    private final String normalizedPhone;
    private final String countryPhoneCode;

    public PhoneDetails(String isoCountryCode, String normalizedPhone, String countryPhoneCode) {
        this.isoCountryCode = isoCountryCode;
        this.normalizedPhone = normalizedPhone;
        this.countryPhoneCode = countryPhoneCode;
    }

    public String getISOCountryCode() {
        return isoCountryCode;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    /**
     * Returns null without a normalized number. Otherwise it keeps only the digits and adds a
     * plus, e.g. "44 20-7946" gives "+44207946".
     */
    public String getE164Format() {
        return normalizedPhone == null ? null : "+" + normalizedPhone.replaceAll("[^0-9]", "");
    }
}
