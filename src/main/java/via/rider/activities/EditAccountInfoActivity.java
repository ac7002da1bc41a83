/*
 * Lets a rider change one part of their profile (name, phone or email), chosen by an edit type
 * passed in the launching intent along with the current profile. onCreate binds the views and
 * fills them from that profile. It shows only the containers for the chosen edit type and attaches
 * one shared text watcher, which enables the action button once a relevant field differs from the
 * stored profile and no required field is blank. Pressing the button sends name and email edits
 * straight to a profile update request. Phone edits first go through an SMS validity check and,
 * when the server asks for it, a verification code screen opened for result. A successful update
 * replaces, caches and broadcasts the returned profile, then finishes with RESULT_OK and passes
 * any server message or announcement back to the caller.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.Arrays;

import sarasota.florida.R;
import via.rider.ViaRiderApplication;
import via.rider.callbacks.ProgressCallback;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.country.CountryInfo;
import via.rider.events.EventBus;
import via.rider.events.channel.VerificationChannel;
import via.rider.events.data.verification.VerificationRequestedEvent;
import via.rider.features.FeatureFlags;
import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.contact.ContactInfo;
import via.rider.frontend.entity.contact.PersonName;
import via.rider.frontend.entity.contact.PhoneDetails;
import via.rider.frontend.entity.profile.RiderProfile;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.request.ProfileUpdateRequest;
import via.rider.frontend.request.SmsVerificationRequest;
import via.rider.frontend.request.VerificationCodeRequest;
import via.rider.frontend.response.ProfileUpdateResponse;
import via.rider.frontend.response.RiderSession;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.VerificationFlow;
import via.rider.repository.LoginEmailRepository;
import via.rider.util.AppConfig;
import via.rider.util.CredentialsErrorHandler;
import via.rider.util.DeviceUtils;
import via.rider.util.DialogUtils;
import via.rider.util.GravityResolver;
import via.rider.util.IsraeliPhoneFormatWatcher;
import via.rider.util.ObjectFormatter;
import via.rider.util.PermissionHelper;
import via.rider.util.PhoneUtils;
import via.rider.util.UsPhoneFormatWatcher;

public class EditAccountInfoActivity extends BaseActivity {

    /**
     * Selects which fields are shown and compared, and which title string heads the screen; it
     * implements Serializable so onCreate can read it back from the intent extra.
     */
    public enum EditType implements Serializable {
        NAME(R.string.profile_edit_name),
        PHONE(R.string.profile_edit_phone),
        EMAIL(R.string.profile_edit_email);

        int titleResId;

        EditType(int titleResId) {
            this.titleResId = titleResId;
        }

        public int getTitleResId() {
            return titleResId;
        }
    }

    private static final ViaLogger logger = ViaLogger.getLogger(EditAccountInfoActivity.class);

    private CustomTextView titleView, actionButton;
    private CustomTextView phoneHeaderText;
    private View firstNameContainer, lastNameContainer, phoneNumberContainer, emailContainer;
    private CustomTextView firstNameLabel, lastNameLabel, phoneNumberLabel, emailLabel;
    private CustomEditText firstNameInput, lastNameInput;

    private View countryCodeLayout;
    private CustomTextView countryPhoneCodeView;
    private ImageView countryFlagImage;
    private CustomEditText phoneInput;
    private CustomEditText emailInput;

    private View progressLayout;
    private CustomTextView emailNotificationView;
    /**
     * Country-specific formatters built once in onCreate around phoneInput; applyCountry attaches
     * the one matching the selected country's flag and detaches the other.
     */
    private UsPhoneFormatWatcher usPhoneWatcher;
    private IsraeliPhoneFormatWatcher ilPhoneWatcher;

    private PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * Baseline profile read from the intent. It is used both for change detection and for every
     * field not being edited, and it is replaced by the server's profile after a successful
     * update. When the extra is absent it stays null: the watcher then never touches the button,
     * and the prefill block in onCreate is skipped.
     */
    private RiderProfile riderProfile;
    /**
     * Stays NAME when the intent carries no edit type extra.
     */
    private EditType editType = EditType.NAME;
    /**
     * Carried to the server inside ContactInfo by createContactInfo. It becomes true only when the
     * rider answers yes to the suspicious-email dialog before the resend, and false again if they
     * choose to edit the address instead.
     */
    private boolean suspiciousEmailConfirmed = false;

    /**
     * Shared by all five text views, including the country code view, so picking a new country
     * re-runs this check too. The button is enabled only if all three conditions hold: some field
     * belonging to the current edit type differs from riderProfile; first name, last name and
     * phone are non-blank after trimming, even when hidden in this mode; and email is non-blank
     * unless it is read-only. Example: editing NAME from "Ann" to "Anna" enables it, but then
     * blanking the last name to spaces disables it again.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (riderProfile != null) {
                boolean isActionFieldCompleted;
                // @formatter:off
                isActionFieldCompleted =
                    (
                        // We need to make sure that user changed something
                        (
                            !riderProfile.getName().getFirstName().equals(firstNameInput.getText().toString()) &&
                                                                    editType == EditType.NAME
                        ) ||

                        (
                            !riderProfile.getName().getLastName().equals(lastNameInput.getText().toString()) &&
                                                                   editType == EditType.NAME
                        ) ||

                        (
                            !riderProfile.getContact().getPhone().equals(phoneInput.getText().toString()) &&
                                                                editType == EditType.PHONE
                        ) ||

                        (
                            !riderProfile.getContact().
                                getPhoneDetails().getCountryPhoneCode().
                                equals(countryPhoneCodeView.getText().toString()) &&
                                editType == EditType.PHONE
                        ) ||

                        (
                            !AppConfig.isEmailReadOnly() &&
                                !riderProfile.getContact().getEmail().equals(emailInput.getText().toString()) &&
                                editType == EditType.EMAIL
                        )
                    ) &&
                        // Additionally we need to make sure that user at least doesn't remove something
                        (
                            firstNameInput.getText().toString().trim().length() > 0 &&
                                   lastNameInput.getText().toString().trim().length() > 0 &&
                                      phoneInput.getText().toString().trim().length() > 0
                        ) &&
                        // Email input is only required when it can be edited
                            (
                                AppConfig.isEmailReadOnly() ||
                                (
                                    !AppConfig.isEmailReadOnly() &&
                                    emailInput.getText().toString().trim().length() > 0
                                )
                            );
                // @formatter:on
                actionButton.setEnabled(isActionFieldCompleted);
            }
            // Runs whether or not a profile exists, so floating labels follow the text as it is
            // typed.
            updateFieldVisibility();
        }
    };

    @Override
    protected int getBackIconResId() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.edit_account_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar_edit_account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are optional and read under fixed string keys that the caller must use as
        // well.
        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE")) {
            editType = (EditType) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE");
        }
        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE")) {
            riderProfile = (RiderProfile) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE");
        }
        firstNameContainer = findViewById(R.id.firstName);
        lastNameContainer = findViewById(R.id.lastName);
        phoneNumberContainer = findViewById(R.id.phoneNumber);
        emailContainer = findViewById(R.id.email);

        phoneHeaderText = findViewById(R.id.tvEditPhoneHeaderText);

        firstNameLabel = findViewById(R.id.tvLabelFirstName);
        lastNameLabel = findViewById(R.id.tvLabelLastName);
        phoneNumberLabel = findViewById(R.id.tvLabelPhoneNumber);
        emailLabel = findViewById(R.id.tvLabelEmail);

        firstNameInput = findViewById(R.id.first_name);
        lastNameInput = findViewById(R.id.last_name);
        countryCodeLayout = findViewById(R.id.llCountryCode);
        countryPhoneCodeView = findViewById(R.id.country_phone_code);
        countryFlagImage = findViewById(R.id.ivCountryCode);
        phoneInput = findViewById(R.id.cell_phone);
        emailInput = findViewById(R.id.etEmail);
        progressLayout = findViewById(R.id.progress_layout);

        actionButton = findViewById(R.id.btnAction);
        titleView = findViewById(R.id.tvTitle);

        // Nothing is attached to phoneInput yet; applyCountry decides which watcher, if any,
        // formats it.
        usPhoneWatcher = new UsPhoneFormatWatcher(phoneInput);
        ilPhoneWatcher = new IsraeliPhoneFormatWatcher(phoneInput);

        if (actionButton != null) {
            // Every submission passes the two checks below first: connectivity, then a non-empty
            // phone field.
            actionButton.setOnClickListener(view -> {
                KeyboardUtils.hideKeyboard(this, firstNameInput);

                //Check network connection before verification
                if (ConnectivityUtils.isConnected(this)) {
                    // A blank phone field blocks submission for every edit type, not only PHONE.
                    // Dismissing the dialog re-enables the button and returns focus and the
                    // keyboard to the phone field.
                    if (TextUtils.isEmpty(phoneInput.getText())) {
                        DialogUtils.showDialog(
                            this,
                            getString(R.string.phone_verification_error),
                            (dialog, which) -> {
                                actionButton.setEnabled(true);
                                phoneInput.requestFocus();
                                KeyboardUtils.showKeyboard(this);
                            });
                    } else {
                        // Online and with a phone number present, submitChanges picks between the
                        // profile update and phone verification.
                        submitChanges();
                    }
                } else {
                    // Offline, nothing is sent; dismissing the dialog only re-enables the button.
                    DialogUtils.showNoConnectionDialog(
                        this,
                        (dialog, which) -> actionButton.setEnabled(true));
                }

            });
        }

        titleView.setText(getString(editType.getTitleResId()));
        if (riderProfile != null) {
            PersonName personName = riderProfile.getName();
            firstNameInput.setText(personName.getFirstName());
            lastNameInput.setText(personName.getLastName());

            ContactInfo contactInfo = riderProfile.getContact();

            // The phone text is replaced only when it differs from the stored number.
            if (!phoneInput.getText().toString().equals(contactInfo.getPhone())) {
                phoneInput.setText(contactInfo.getPhone());
            }

            // This sets the CountryInfo tag on the country code view, which buildPhoneDetails,
            // formatPhoneNumber and openCountrySearch later read. Without a profile this call is
            // skipped, so the tag stays unset until the rider picks a country.
            applyCountry(PhoneUtils.findCountry(this, contactInfo.getPhoneDetails().getISOCountryCode()));
            emailInput.setText(riderProfile.getContact().getEmail());

            // The prefills above ran before textWatcher was registered, so no check has fired yet;
            // the button starts disabled until the rider changes something.
            actionButton.setEnabled(false);
        }

        countryCodeLayout.setOnClickListener(view -> openCountrySearch());

        // Including the country code view means a country change alone can count as an edit in
        // PHONE mode.
        for (TextView editText : Arrays.asList(firstNameInput, lastNameInput, phoneInput, countryPhoneCodeView,
            emailInput)) {
            editText.addTextChangedListener(textWatcher);
        }

        firstNameInput.setOnFocusChangeListener((v, hasFocus) -> updateFieldVisibility());
        lastNameInput.setOnFocusChangeListener((v, hasFocus) -> updateFieldVisibility());
        // Besides moving the cursor, focus changes toggle the phone label and hint through
        // updateFieldVisibility.
        phoneInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Move the cursor to the end once the focus change has been handled
                phoneInput.post(() -> phoneInput.setSelection(phoneInput.getText().length()));
            }
            updateFieldVisibility();
        });
        emailInput.setOnFocusChangeListener((v, hasFocus) -> updateFieldVisibility());

        emailNotificationView = findViewById(R.id.tvEmailNotification);
        // Hidden by default; only the EMAIL branch below may show it.
        emailNotificationView.setVisibility(View.GONE);

        // Shows only the containers for the edit type and puts the cursor at the end of the field
        // being edited.
        switch (editType) {
            case NAME:
                firstNameContainer.setVisibility(View.VISIBLE);
                lastNameContainer.setVisibility(View.VISIBLE);
                phoneNumberContainer.setVisibility(View.GONE);
                phoneHeaderText.setVisibility(View.GONE);
                emailContainer.setVisibility(View.GONE);
                firstNameInput.setSelection(firstNameInput.getText().length());
                break;
            case PHONE:
                firstNameContainer.setVisibility(View.GONE);
                lastNameContainer.setVisibility(View.GONE);
                phoneNumberContainer.setVisibility(View.VISIBLE);
                phoneHeaderText.setVisibility(View.VISIBLE);
                emailContainer.setVisibility(View.GONE);
                phoneInput.setSelection(phoneInput.getText().length());

                // GravityResolver chooses between END|CENTER_VERTICAL and a CENTER_VERTICAL
                // fallback. The result is applied to the country code row's parent, which the cast
                // requires to be a LinearLayout.
                int gravity = GravityResolver.resolve(this, new GravityResolver.GravityOptionProvider<Integer>() {
                    @Override
                    public Integer getPreferred() {
                        return Gravity.END | Gravity.CENTER_VERTICAL;
                    }

                    @Override
                    public Integer getFallback() {
                        return Gravity.CENTER_VERTICAL;
                    }
                });

                ((LinearLayout) countryCodeLayout.getParent()).setGravity(gravity);
                break;
            case EMAIL:
                firstNameContainer.setVisibility(View.GONE);
                lastNameContainer.setVisibility(View.GONE);
                phoneNumberContainer.setVisibility(View.GONE);
                phoneHeaderText.setVisibility(View.GONE);
                emailContainer.setVisibility(View.VISIBLE);
                emailInput.setSelection(emailInput.getText().length());

                RiderSession riderSession = ViaRiderApplication.getInstance().getSessionRepository().getSession();
                // The notice appears only when a session exists, its email verification state is
                // non-null and that state is VERIFIED; otherwise it stays hidden.
                if (riderSession != null && riderSession.getRiderAccount().getEmailVerificationState() != null &&
                    VerificationState.VERIFIED.equals(riderSession.getRiderAccount().getEmailVerificationState().getState())) {
                    emailNotificationView.setVisibility(View.VISIBLE);
                } else {
                    emailNotificationView.setVisibility(View.GONE);
                }
                break;
        }

        // Sets labels and hints for the prefilled text before any focus or text event arrives.
        updateFieldVisibility();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to permissionHelper after the base class has seen them.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Each field's floating label shows when the field has text or focus, and the in-field hint is
     * cleared while it has focus. Example: an empty, unfocused first name shows its hint and no
     * label; focusing it shows the label and empties the hint.
     */
    private void updateFieldVisibility() {
        firstNameLabel.setVisibility(firstNameInput.getText().length() > 0 || firstNameInput.hasFocus() ? View.VISIBLE : View.GONE);
        lastNameLabel.setVisibility(lastNameInput.getText().length() > 0 || lastNameInput.hasFocus() ? View.VISIBLE : View.GONE);
        phoneNumberLabel.setVisibility(phoneInput.getText().length() > 0 || phoneInput.hasFocus() ? View.VISIBLE : View.GONE);
        emailLabel.setVisibility(emailInput.getText().length() > 0 || emailInput.hasFocus() ? View.VISIBLE : View.GONE);

        firstNameInput.setHint(firstNameInput.hasFocus() ? "" : (getString(R.string.prompt_first_name)));
        lastNameInput.setHint(lastNameInput.hasFocus() ? "" : getString(R.string.prompt_last_name));
        phoneInput.setHint(phoneInput.hasFocus() ? "" : getString(R.string.profile_phone_number));
        emailInput.setHint(emailInput.hasFocus() ? "" : getString(R.string.prompt_email));
    }

    /**
     * Shows the progress overlay and sends a whole profile built by buildUpdatedProfile. It is
     * reached from submitChanges, from phone validation when no code is needed, and from the
     * suspicious-email confirmation; the response goes to ProfileResponseListener, any error to
     * ProfileErrorListener.
     */
    private void sendProfileUpdate() {
        progressLayout.setVisibility(View.VISIBLE);
        new ProfileUpdateRequest(
                getSessionToken(),
                getDeviceIdentifier(),
                buildUpdatedProfile(),
                getAppVersion(),
                new ProfileResponseListener(),
                new ProfileErrorListener())
            .send();
    }

    /**
     * Submits changes to API or verifies phone number
     */
    private void submitChanges() {
        // Phone edits never go straight to the profile update; they are validated by the server
        // first.
        if (EditType.PHONE.equals(editType)) {
            verifyPhoneNumber(buildPhoneDetails());
        } else {
            sendProfileUpdate();
        }
    }

    /**
     * Requires the CountryInfo tag set by applyCountry. The full number is the country phone code
     * joined to the raw input, then normalized; the ISO code and bare country code are carried
     * alongside it.
     */
    private PhoneDetails buildPhoneDetails() {
        CountryInfo countryInfo = (CountryInfo) countryPhoneCodeView.getTag();
        return new PhoneDetails(
                countryInfo.getIso(),
                PhoneUtils.normalizePhone(countryInfo.getPhoneCode() + phoneInput.getText().toString()),
                countryInfo.getPhoneCode());
    }

    /**
     * Only the fields of the current edit type come from the inputs; the rest are copied from
     * riderProfile, which therefore must be non-null. A phone edit uses the NATIONAL format from
     * formatPhoneNumber, which is an empty string if parsing fails. The remaining profile
     * constructor arguments are null.
     */
    private RiderProfile buildUpdatedProfile() {
        String firstName = editType == EditType.NAME
                ? firstNameInput.getText().toString()
                : riderProfile.getName().getFirstName();
        String lastName = editType == EditType.NAME
                ? lastNameInput.getText().toString()
                : riderProfile.getName().getLastName();

        String email = editType == EditType.EMAIL
                ? getEmailAddress()
                : riderProfile.getContact().getEmail();

        String phone = editType == EditType.PHONE
                ? formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                : riderProfile.getContact().getPhone();

        PhoneDetails phoneDetails = editType == EditType.PHONE
                ? buildPhoneDetails()
                : riderProfile.getContact().getPhoneDetails();

        return new RiderProfile(
                new PersonName(firstName, lastName, null),
                createContactInfo(email, phone, phoneDetails),
                null,
                null,
                null,
                null
        );
    }

    /**
     * Returns the trimmed input when email is editable. When it is read-only, returns the email
     * stored in the session's profile, or null if any link from session to contact is missing.
     */
    public String getEmailAddress() {
        RiderSession session = ViaRiderApplication.getInstance().getSessionRepository().getSession();

        if (!AppConfig.isEmailReadOnly()) {
            return emailInput.getText().toString().trim();
        } else if (session != null && session.getRiderAccount() != null
                && session.getRiderAccount().getRiderProfile() != null
                && session.getRiderAccount().getRiderProfile().getContact() != null) {
            return session.getRiderAccount().getRiderProfile().getContact().getEmail();
        } else {
            return null;
        }
    }

    /**
     * Keeps the mailing-list subscription flag from the baseline profile and attaches the current
     * suspicious-email confirmation.
     */
    protected ContactInfo createContactInfo(String email, String phone, PhoneDetails phoneDetails) {
        return new ContactInfo(email, phone, phoneDetails, riderProfile.getContact().isSubscribedToMailingList(),
                suspiciousEmailConfirmed);
    }

    /**
     * Rethrows the error so the catch clauses sort it by type: SuspiciousEmail first, then
     * AuthError, then any other APIError. The progress overlay is hidden in every case before the
     * error is sorted.
     */
    private class ProfileErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            progressLayout.setVisibility(View.GONE);

            try {
                throw error;
            } catch (final SuspiciousEmail e) {
                logger.debug("SUSPICIOUS_EMAIL_CHECK, error = " + e.getMessage());
                // Yes marks the address as confirmed and resends the same profile at once; the
                // other choice clears the flag and puts focus and the keyboard on the email field
                // for another attempt.
                DialogUtils.showConfirmationDialog(
                    EditAccountInfoActivity.this,
                    error.getMessage(),
                    getString(via.rider.infra.R.string.yes),
                    (dialog, which) -> {
                        actionButton.setEnabled(true);
                        suspiciousEmailConfirmed = true;
                        sendProfileUpdate();
                    },
                    getString(R.string.no_edit),
                    (dialog, which) -> {
                        actionButton.setEnabled(true);
                        suspiciousEmailConfirmed = false;
                        emailInput.requestFocus();
                        KeyboardUtils.showKeyboard(EditAccountInfoActivity.this);
                    },
                    false);
            } catch (AuthError authError) {
                actionButton.setEnabled(true);
                // The button is re-enabled before the auth error handler takes over.
                AuthErrorHandler.handleAuthError(EditAccountInfoActivity.this, authError);
            } catch (APIError apiError) {
                // Any other API error shows a generic error whose dismissal re-enables the button.
                showError(error, (dialog, which) -> actionButton.setEnabled(true));
            }
        }
    }

    /**
     * Hands the current CountryInfo to the search screen as the starting country and starts it for
     * result with request code 2, which onActivityResult handles.
     */
    protected void openCountrySearch() {
        logger.info("onSelectCountryCode");
        Intent intent = new Intent(EditAccountInfoActivity.this, CountrySearchActivity.class);
        intent.putExtra("original.country.extra", (CountryInfo) countryPhoneCodeView.getTag());
        startScreenForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult()");
        // Only RESULT_OK is acted on. Code 2 is the country search; code 376 is the verification
        // screen from openVerificationCodeScreen, whose data is passed straight back to this
        // screen's caller before finishing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    logger.info("Country code is selected");
                    CountryInfo country = (CountryInfo) data.getSerializableExtra("result.selected.country.extra");
                    if (country != null) {
                        // Focus moves to the phone field before applyCountry rewrites the code
                        // view's text, which also fires textWatcher.
                        phoneInput.requestFocus();
                        applyCountry(country);
                    }
                    break;
                case 376:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Caps phone input at 20 characters and picks the formatter by comparing flag resource ids. It
     * then stores the country's code as text and the CountryInfo itself as the tag for later
     * reads.
     */
    private void applyCountry(CountryInfo country) {
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        if (country.getFlagResId() == R.mipmap.us_flag) {
            phoneInput.addTextChangedListener(usPhoneWatcher);
        } else {
            phoneInput.removeTextChangedListener(usPhoneWatcher);
        }

        if (country.getFlagResId() == R.mipmap.il_flag) {
            phoneInput.addTextChangedListener(ilPhoneWatcher);
        } else {
            phoneInput.removeTextChangedListener(ilPhoneWatcher);
        }

        countryPhoneCodeView.setText(country.getPhoneCode());
        countryPhoneCodeView.setTag(country);
        countryFlagImage.setImageResource(country.getFlagResId());
    }

    /**
     * Runs in order: replace the baseline profile, save its email for the login screen, cache it,
     * update the device profile only when the experiment flag is on, refresh the session, notify
     * listeners. Only then does it hide progress and finish with any message and announcement as
     * result extras.
     */
    private class ProfileResponseListener implements ResponseListener<ProfileUpdateResponse> {
        @Override
        public void onResponse(ProfileUpdateResponse response) {
            riderProfile = response.getRiderProfile();
            // Save email on first login screen
            LoginEmailRepository loginEmailRepository = new LoginEmailRepository(EditAccountInfoActivity.this);
            loginEmailRepository.save(riderProfile.getContact().getEmail());

            cacheProfile(response.getRiderProfile());

            if (FeatureFlags.ExperimentFlag.isEnabled()) {
                updateDeviceProfile(response.getRiderProfile());
            }
            refreshSession(response.getRiderProfile());
            notifyProfileUpdated(response.getRiderProfile());

            progressLayout.setVisibility(View.GONE);
            Intent returnIntent = new Intent();
            if (!TextUtils.isEmpty(response.getMessage())) {
                returnIntent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage());
            }
            if (response.getAnnouncement() != null) {
                returnIntent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement());
            }
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Without stored credentials nothing is sent and CredentialsErrorHandler takes over. Otherwise
     * the server checks the NATIONAL-format number with its details. If it asks for verification,
     * a code is requested; if not, the profile is updated directly. The progress overlay stays up
     * into that next request and is hidden only on the error path here.
     */
    private void verifyPhoneNumber(final PhoneDetails phoneDetails) {
        Optional<RiderCredentials> riderCredentials = CredentialsHolder.getCredentials();
        if (riderCredentials.isPresent()) {
            //Check network connection before verification
            if (ConnectivityUtils.isConnected(this)) {
                progressLayout.setVisibility(View.VISIBLE);
                SmsVerificationRequest smsVerificationRequest =
                        new SmsVerificationRequest(
                                riderCredentials.get(),
                                getDeviceIdentifier(),
                                getAppVersion(),
                                formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL),
                                phoneDetails,
                                response -> {
                                    logger.debug("SMSVerification: new phone number is valid");
                                    if (!TextUtils.isEmpty(response.getMessage())) {
                                        logger.debug("SMSVerification: optional message is not empty: " + response.getMessage());
                                    }
                                    if (response.isShouldVerifyPhone()) {
                                        requestVerificationCode(phoneDetails);
                                    } else {
                                        sendProfileUpdate();
                                    }
                                },
                                error -> {
                                    logger.debug("SMSVerification: new phone number is not valid");
                                    progressLayout.setVisibility(View.GONE);
                                    showError(error, null);
                                });
                smsVerificationRequest.send();
            } else {
                DialogUtils.showNoConnectionDialog(this, null);
            }
        } else {
            CredentialsErrorHandler.handleMissingCredentials(this);
        }
    }

    /**
     * With fake verification enabled, no code is requested and the code screen opens directly.
     * Otherwise a code is requested for the E.164 number. On success a VerificationRequestedEvent
     * is posted for the edit-profile flow and the code screen opens; an unsuccessful response only
     * hides progress. handleVerificationError gets the error first. If it throws
     * PhoneVerificationGeneralError, a detailed dialog is shown; any other throwable gives a
     * generic error; a normal return ends handling there.
     */
    private void requestVerificationCode(PhoneDetails phoneDetails) {
        if (FakeVerificationConfig.isFakeVerificationEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");
            openVerificationCodeScreen(phoneDetails, /* is triggered by rider */false);
        } else {
            new VerificationCodeRequest(
                    CredentialsHolder.getCredentials().orElse(null),
                    phoneDetails.getE164Format(),
                    phoneDetails.getCountryPhoneCode(),
                    VerificationType.SMS,
                    getDeviceIdentifier(),
                    getAppVersion(),
                    response -> {
                        logger.debug("SMSVerification: verification code requested");
                        progressLayout.setVisibility(View.GONE);
                        if (response.isSuccess()) {
                            EventBus.getInstance().post(new VerificationRequestedEvent(
                                    false,
                                    VerificationType.SMS,
                                    VerificationFlow.EDIT_PROFILE,
                                    getRequestSource()));
                            openVerificationCodeScreen(phoneDetails, /* is triggered by rider */false);
                        }
                    },
                    error -> {
                        logger.debug("SMSVerification: request verification code error");
                        progressLayout.setVisibility(View.GONE);
                        try {
                            handleVerificationError(error, VerificationChannel.SmsVerification);
                        }
                        catch (PhoneVerificationGeneralError phoneVerificationGeneralError) { //General phone verification error
                            showVerificationError(CredentialsHolder.getCredentials().orElse(null), phoneDetails, error);
                        }
                        catch (Throwable t) {
                            showError(error, null);
                        }
                    },
                    getRequestTag()
            ).send();
        }
    }

    /**
     * Builds the dialog text from the rider id (or the "unknown" string when there are no
     * credentials), the E.164 number, device model, OS version and device identifier. The progress
     * callback shows and hides the overlay around the dialog's own work, and its button listener
     * does nothing.
     */
    private void showVerificationError(RiderCredentials riderCredentials, PhoneDetails phoneDetails,
                                       APIError error) {
        DialogUtils.showDialog(this,
                getString(R.string.verify_phone_email_edit,
                        ObjectFormatter.format(riderCredentials != null ? riderCredentials.getId() : getString(R.string.unknown)),
                        phoneDetails.getE164Format(),
                        DeviceUtils.getDeviceModel(this),
                        DeviceUtils.getOsVersion(this),
                        getDeviceIdentifier()),
                (PhoneVerificationGeneralError) error,
                new ProgressCallback() {
                    @Override
                    public void onStart() {
                        progressLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        progressLayout.setVisibility(View.GONE);
                    }
                }, (dialog, id) -> {
                });
    }

    /**
     * Passes the profile that will be saved after verification, built now from the current inputs,
     * along with the phone details and the edit-profile flow. Request code 376 lets
     * onActivityResult forward the outcome to this screen's caller.
     */
    private void openVerificationCodeScreen(PhoneDetails phoneDetails, boolean isTriggeredByRider) {
        Intent intent = new Intent(EditAccountInfoActivity.this, EnterVerificationCodeActivity.class);
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", phoneDetails);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO", buildUpdatedProfile());
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", VerificationFlow.EDIT_PROFILE);
        intent.putExtra("triggered_by_rider", isTriggeredByRider);
        startScreenForResult(intent, 376);
    }

    /**
     * Parses the raw input with the selected country's ISO code as the default region, then
     * formats it as asked. Example: ISO "US" with input "2015550123" in NATIONAL format gives
     * "(201) 555-0123". A parse failure is printed and yields an empty string, which callers send
     * as is.
     */
    private String formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat format) {
        CountryInfo countryInfo = (CountryInfo) countryPhoneCodeView.getTag();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String formattedPhone;
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(phoneInput.getText().toString(), countryInfo.getIso());
            formattedPhone = phoneUtil.format(number, format);
        } catch (NumberParseException e) {
            e.printStackTrace();
            formattedPhone = "";
        }

        return formattedPhone;
    }
}
