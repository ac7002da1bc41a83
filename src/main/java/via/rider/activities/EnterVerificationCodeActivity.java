/*
 * Verification-code screen. It reads the phone details, the pending profile and the flow from the
 * starting Intent, then validates the code once the input view reports it full. A valid code
 * either finishes with an OK result or, in the edit-profile flow, first sends the profile update
 * and passes the server message and announcement back to the caller. An invalid code clears the
 * input and shows an error. Request errors go to the auth handler or to an error dialog.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import sarasota.florida.R;
import via.rider.components.CustomTextView;
import via.rider.components.verification.InputCodeView;
import via.rider.features.FeatureFlags;
import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.contact.PhoneDetails;
import via.rider.frontend.entity.profile.RiderProfile;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ProfileUpdateRequest;
import via.rider.frontend.request.ValidateVerificationCodeRequest;
import via.rider.frontend.response.ProfileUpdateResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.Optional;
import via.rider.model.VerificationFlow;
import via.rider.util.CredentialsErrorHandler;

/** The rider types the code sent to the new phone number. */
public class EnterVerificationCodeActivity extends BaseActivity {
    /**
     * Callers must put the extras under these exact keys, because onCreate reads all three from
     * them.
     */
    public static final String EXTRA_PHONE_DETAILS = "via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO";
    public static final String EXTRA_UPDATED_RIDER_INFO = "via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO";
    public static final String EXTRA_VERIFICATION_FLOW = "via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW";

    private PhoneDetails phoneDetails;
    private RiderProfile updatedProfile;
    private VerificationFlow verificationFlow;

    private InputCodeView inputCodeView;
    private CustomTextView errorView;
    private View progressView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_enter_verification_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.verification_code_title);
        phoneDetails = (PhoneDetails) getIntent().getSerializableExtra(EXTRA_PHONE_DETAILS);
        updatedProfile = (RiderProfile) getIntent().getSerializableExtra(EXTRA_UPDATED_RIDER_INFO);
        verificationFlow = (VerificationFlow) getIntent().getSerializableExtra(EXTRA_VERIFICATION_FLOW);
        CustomTextView messageView = findViewById(R.id.tvVerificationCodeMessage);
        // The phone details extra must be present, because it is dereferenced here and again when
        // the code is validated.
        messageView.setText(getString(R.string.verification_code_sent_to, phoneDetails.getE164Format()));
        errorView = findViewById(R.id.tvVerificationCodeError);
        progressView = findViewById(R.id.pbVerificationCode);
        inputCodeView = findViewById(R.id.inputCodeView);
        // Typing any digit hides an old error. Validation starts only when the input view reports
        // the code as full.
        inputCodeView.setCodeEnteredListener((code, isFull) -> {
            if (!code.isEmpty()) {
                errorView.setVisibility(View.GONE);
            }
            if (isFull) {
                validateCode(code);
            }
        });
    }

    private void validateCode(String code) {
        Optional<RiderCredentials> credentials = CredentialsHolder.getCredentials();
        // Missing credentials are handed to CredentialsErrorHandler before any progress is shown.
        if (!credentials.isPresent()) {
            CredentialsErrorHandler.handleMissingCredentials(this);
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        new ValidateVerificationCodeRequest(credentials.get(), phoneDetails.getE164Format(), code,
                response -> {
                    // An invalid code hides progress here. The success branches leave progress
                    // visible until finishVerified, so it also covers the profile update request.
                    if (!response.isValid()) {
                        progressView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        inputCodeView.clear();
                    } else if (verificationFlow == VerificationFlow.EDIT_PROFILE) {
                        sendProfileUpdate();
                    } else {
                        finishVerified(new Intent());
                    }
                },
                this::onRequestError).send();
    }

    private void sendProfileUpdate() {
        // The update is sent only after the code was accepted, and it carries the profile the
        // caller passed in.
        new ProfileUpdateRequest(getSessionToken(), getDeviceIdentifier(), updatedProfile, getAppVersion(),
                this::onProfileUpdated, this::onRequestError).send();
    }

    /**
     * The steps run in order: cache, an optional device log under the experiment flag, the session
     * rewrite, then the bus post. By the time subscribers run, the stored session already holds
     * the new profile.
     */
    private void onProfileUpdated(ProfileUpdateResponse response) {
        RiderProfile profile = response.getRiderProfile();
        cacheProfile(profile);
        if (FeatureFlags.ExperimentFlag.isEnabled()) {
            updateDeviceProfile(profile);
        }
        refreshSession(profile);
        notifyProfileUpdated(profile);

        Intent data = new Intent();
        // Extras are added only when present, so the caller gets an empty Intent when the response
        // has neither a message nor an announcement.
        if (!TextUtils.isEmpty(response.getMessage())) {
            data.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage());
        }
        if (response.getAnnouncement() != null) {
            data.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement());
        }
        finishVerified(data);
    }

    private void finishVerified(Intent data) {
        progressView.setVisibility(View.GONE);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Both requests share this handler, and it hides progress first. An AuthError clears the
     * session and closes this screen. Other errors show a dialog whose button clears the input for
     * another try.
     */
    private void onRequestError(APIError error) {
        progressView.setVisibility(View.GONE);
        if (error instanceof AuthError) {
            AuthErrorHandler.handleAuthError(this, (AuthError) error);
        } else {
            showError(error, (dialog, which) -> inputCodeView.clear());
        }
    }
}
