/*
 * Kinds of payment method recorded with a history payment.
 */
package via.rider.frontend.entity.payment;

public enum PaymentMethodType {
    GOOGLE_PAY,
    CREDIT_CARD,
    PAYPAL,
    WALLET,
    CASH,
    VOUCHER,
    SEPA,
    OPAL_PAY
}
