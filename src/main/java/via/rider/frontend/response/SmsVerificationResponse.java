package via.rider.frontend.response;

/** The check of a new phone number. */
public class SmsVerificationResponse {
    private String message;
    private boolean shouldVerifyPhone;

    public String getMessage() {
        return message;
    }

    public boolean isShouldVerifyPhone() {
        return shouldVerifyPhone;
    }
}
