/*
 * Request that submits the phone number and the code the rider typed, with the credentials;
 * ValidateVerificationCodeResponse reports through isValid whether they matched.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.response.ValidateVerificationCodeResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Checks the code the rider typed against the one sent to the phone. */
public class ValidateVerificationCodeRequest extends BaseRequest<ValidateVerificationCodeResponse> {
    private final RiderCredentials credentials;
    private final String phone;
    /**
     * The code is kept as a string, so leading zeros, as in 0427, survive unchanged.
     */
    private final String code;

    /**
     * No check of the code's length or format is made before it is stored.
     */
    public ValidateVerificationCodeRequest(RiderCredentials credentials, String phone, String code,
            ResponseListener<ValidateVerificationCodeResponse> responseListener, ErrorListener errorListener) {
        super(ValidateVerificationCodeResponse.class, responseListener, errorListener);
        this.credentials = credentials;
        this.phone = phone;
        this.code = code;
    }

    @Override
    protected String getPath() {
        return "rider/phone/validate_code";
    }
}
