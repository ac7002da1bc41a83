/*
 * Immutable country entry holding its ISO code, dialing code, display name and flag resource id.
 * It is Serializable, so it can travel in Bundle or Intent extras.
 */
package via.rider.country;

import java.io.Serializable;

/** A country the rider can pick for a phone number. */
public class CountryInfo implements Serializable {
    private final String iso;
    private final String phoneCode;
    private final String name;
    /**
     * Android resource id of the flag image, not the image itself.
     */
    private final int flagResId;

    public CountryInfo(String iso, String phoneCode, String name, int flagResId) {
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.name = name;
        this.flagResId = flagResId;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }

    public int getFlagResId() {
        return flagResId;
    }
}
