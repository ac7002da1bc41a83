/*
 * Two states of verification; TestSupport wraps one in EmailVerificationState for the signed-in
 * rider.
 */
package via.rider.frontend.entity.verification;

public enum VerificationState {
    VERIFIED,
    NOT_VERIFIED
}
