/*
 * Result of checking a typed phone code; false by default.
 */
package via.rider.frontend.response;

public class ValidateVerificationCodeResponse {
    private boolean valid;

    public boolean isValid() {
        return valid;
    }
}
