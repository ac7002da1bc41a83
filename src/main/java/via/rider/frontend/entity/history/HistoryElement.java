/*
 * Payment record of one history entry: the linked ride details, event time and type, outcome
 * flags, the amounts charged directly and from credit, the payment method and display strings.
 * Like the other history types it has only getters, so its fields come from deserialization.
 */
package via.rider.frontend.entity.history;

import java.io.Serializable;

import via.rider.frontend.entity.payment.PaymentMethodType;

/** The payment part of a history entry. */
public class HistoryElement implements Serializable {
    private RideHistoryDetails rideHistoryDetails;
    private long eventTs;
    private PaymentEventType paymentEventType;
    private boolean postRide;
    private boolean waived;
    private boolean failed;
    /**
     * Each amount comes as a boxed Double plus a preformatted string. The Double may be null and
     * must be checked before arithmetic or unboxing.
     */
    private Double directAmount;
    private String directAmountStr;
    private PaymentMethodType paymentMethodType;
    private String paymentMethodName;
    private String cardFourDigits;
    private Double creditAmount;
    private String creditAmountStr;
    /**
     * Overall formatted amount, kept separately from the direct and credit strings.
     */
    private String amountStr;

    public RideHistoryDetails getRideHistoryDetails() {
        return rideHistoryDetails;
    }

    public long getEventTs() {
        return eventTs;
    }

    public PaymentEventType getPaymentEventType() {
        return paymentEventType;
    }

    public boolean isPostRide() {
        return postRide;
    }

    public boolean isWaived() {
        return waived;
    }

    public boolean isFailed() {
        return failed;
    }

    public Double getDirectAmount() {
        return directAmount;
    }

    public String getDirectAmountStr() {
        return directAmountStr;
    }

    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public String getCardFourDigits() {
        return cardFourDigits;
    }

    public Double getCreditAmount() {
        return creditAmount;
    }

    public String getCreditAmountStr() {
        return creditAmountStr;
    }

    public String getAmountStr() {
        return amountStr;
    }
}
