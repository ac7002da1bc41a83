/*
 * Request that submits a new phone number with its PhoneDetails, the credentials, device id and
 * app version. The SmsVerificationResponse gives a message and reports through shouldVerifyPhone
 * whether verification must follow.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.contact.PhoneDetails;
import via.rider.frontend.response.SmsVerificationResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Checks a new phone number. */
public class SmsVerificationRequest extends BaseRequest<SmsVerificationResponse> {
    private final RiderCredentials credentials;
    private final String deviceId;
    private final String appVersion;
    /**
     * The number is held both as a raw string and as PhoneDetails; neither is checked against the
     * other here.
     */
    private final String phone;
    private final PhoneDetails phoneDetails;

    public SmsVerificationRequest(RiderCredentials credentials, String deviceId, String appVersion, String phone,
            PhoneDetails phoneDetails,
            ResponseListener<SmsVerificationResponse> responseListener, ErrorListener errorListener) {
        super(SmsVerificationResponse.class, responseListener, errorListener);
        this.credentials = credentials;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.phone = phone;
        this.phoneDetails = phoneDetails;
    }

    @Override
    protected String getPath() {
        return "rider/phone/check";
    }
}
