/*
 * How a phone verification code is delivered: by text message or call.
 */
package via.rider.frontend.entity.verification;

public enum VerificationType {
    SMS,
    CALL
}
