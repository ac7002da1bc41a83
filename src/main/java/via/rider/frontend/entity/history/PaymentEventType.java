/*
 * Kinds of payment event a history entry can record.
 */
package via.rider.frontend.entity.history;

public enum PaymentEventType {
    RIDE,
    RIDE_CANCEL,
    REFUND,
    RIDE_NO_SHOW,
    RIDE_PASSENGER_COUNT_CHANGE
}
