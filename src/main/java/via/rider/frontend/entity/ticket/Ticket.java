/*
 * An agency's ticket as listed in TicketsResponse. It has getters only and no constructor, so
 * every field is null until filled from outside these methods.
 */
package via.rider.frontend.entity.ticket;

/** A ticket an agency sells, valid from validFrom to validUntil (epoch millis). */
public class Ticket {
    private Long id;
    private Long agencyId;
    private String name;
    /**
     * The price is kept as text, so no arithmetic is done on it here.
     */
    private String price;
    private Long validFrom;
    private Long validUntil;

    public Long getId() {
        return id;
    }

    public Long getAgencyId() {
        return agencyId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public Long getValidFrom() {
        return validFrom;
    }

    public Long getValidUntil() {
        return validUntil;
    }
}
