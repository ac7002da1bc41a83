/*
 * Holds a rider's personal details in final fields set once by the constructor: name, contact
 * info, image URL, gender, birth date and locale. Only name and contact have getters.
 */
package via.rider.frontend.entity.profile;

import java.io.Serializable;

import via.rider.frontend.entity.contact.ContactInfo;
import via.rider.frontend.entity.contact.PersonName;

public class RiderProfile implements Serializable {
    private final PersonName name;
    private final ContactInfo contact;
    private final String imageUrl;
    private final String gender;
    private final String birthDate;
    private final String locale;

    /**
     * Stores each argument as given, with no null checks or parsing; birthDate and locale stay
     * plain strings.
     */
    public RiderProfile(PersonName name, ContactInfo contact, String imageUrl, String gender, String birthDate,
                        String locale) {
        this.name = name;
        this.contact = contact;
        this.imageUrl = imageUrl;
        this.gender = gender;
        this.birthDate = birthDate;
        this.locale = locale;
    }

    public PersonName getName() {
        return name;
    }

    public ContactInfo getContact() {
        return contact;
    }
}
