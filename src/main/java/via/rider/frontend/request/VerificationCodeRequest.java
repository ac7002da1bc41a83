/*
 * Request asking for a verification code to be delivered to a phone number, by SMS or by CALL. It
 * carries the country calling code, credentials, device id, app version and a request tag, and
 * VerificationCodeResponse reports through isSuccess whether the send succeeded.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.response.VerificationCodeResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks the server to send a verification code to the phone (by SMS or call). */
public class VerificationCodeRequest extends BaseRequest<VerificationCodeResponse> {
    private final RiderCredentials credentials;
    private final String phone;
    private final String countryPhoneCode;
    /**
     * Chooses between SMS and CALL delivery; null is stored as is.
     */
    private final VerificationType verificationType;
    private final String deviceId;
    private final String appVersion;
    private final String requestTag;

    /**
     * The argument order differs from the field order: requestTag comes last, after both
     * listeners, so callers must place it there.
     */
    public VerificationCodeRequest(RiderCredentials credentials, String phone, String countryPhoneCode,
            VerificationType verificationType, String deviceId, String appVersion,
            ResponseListener<VerificationCodeResponse> responseListener, ErrorListener errorListener,
            String requestTag) {
        super(VerificationCodeResponse.class, responseListener, errorListener);
        this.credentials = credentials;
        this.phone = phone;
        this.countryPhoneCode = countryPhoneCode;
        this.verificationType = verificationType;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.requestTag = requestTag;
    }

    @Override
    protected String getPath() {
        return "rider/phone/send_code";
    }
}
