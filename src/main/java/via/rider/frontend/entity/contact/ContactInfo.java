/*
 * Immutable contact details of a rider: an email, a raw phone string, the parsed phone details and
 * two consent flags.
 */
package via.rider.frontend.entity.contact;

import java.io.Serializable;

public class ContactInfo implements Serializable {
    private final String email;
    private final String phone;
    private final PhoneDetails phoneDetails;
    /**
     * Boxed Boolean, unlike the primitive flag below, so it can be null.
     */
    private final Boolean subscribedToMailingList;
    private final boolean suspiciousEmailConfirmed;

    public ContactInfo(String email, String phone, PhoneDetails phoneDetails, Boolean subscribedToMailingList,
                       boolean suspiciousEmailConfirmed) {
        this.email = email;
        this.phone = phone;
        this.phoneDetails = phoneDetails;
        this.subscribedToMailingList = subscribedToMailingList;
        this.suspiciousEmailConfirmed = suspiciousEmailConfirmed;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public PhoneDetails getPhoneDetails() {
        return phoneDetails;
    }

    /**
     * Returns the boxed value. Unboxing it in a condition or a boolean assignment throws
     * NullPointerException when it is null.
     */
    public Boolean isSubscribedToMailingList() {
        return subscribedToMailingList;
    }

    public boolean isSuspiciousEmailConfirmed() {
        return suspiciousEmailConfirmed;
    }
}
