/*
 * Whether sending a verification code succeeded; false unless set.
 */
package via.rider.frontend.response;

public class VerificationCodeResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
