/*
 * Timestamp and timezone of a leg moment, set only in the constructor. The timestamp is boxed and
 * may be null.
 */
package via.rider.frontend.entity.multileg;

/** A moment of a leg. */
public class MultilegLegTime {
    private Long timestamp;
    private String timezone;

    public MultilegLegTime(Long timestamp, String timezone) {
        this.timestamp = timestamp;
        this.timezone = timezone;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getTimezone() {
        return timezone;
    }
}
