/*
 * Immutable first, last and middle name of a person.
 */
package via.rider.frontend.entity.contact;

import java.io.Serializable;

public class PersonName implements Serializable {
    private final String firstName;
    private final String lastName;
    /**
     * Stored and serialized but has no getter, so only this class can read it.
     */
    private final String middleName;

    public PersonName(String firstName, String lastName, String middleName) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
