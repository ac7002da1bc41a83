/*
 * Base activity for sign-up screens that can offer a Google account hint through the Play services
 * credentials picker and manage focus and the soft keyboard on their text fields.
 * requestCredentialHint launches the picker. The result comes back in onActivityResult, which
 * passes the picked credential, or null on any non-OK result, to the overridable handleCredential.
 * onCreate hides the keyboard at start where hints are supported and shows it otherwise.
 */
package via.rider.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;

import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.DeviceUtils;

public abstract class CredentialHintActivity extends BaseActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(CredentialHintActivity.class);

    /**
     * True only when the app configuration enables credentials autofill and the device also
     * supports hints; false is the fallback given to resolveOrElse for the configuration lookup.
     */
    protected boolean isCredentialsAutofillEnabled() {
        return ObjectUtils.resolveOrElse(() -> getConfigurationRepository()
            .getAppConfigurationMap().shouldEnableCredentialsAutofill(), false) && DeviceUtils.isCredentialsHintSupported(this);
    }

    /**
     * Asks only for Google accounts and requests an ID token, with phone and email identifiers
     * turned off. The picker shows a sign-up prompt with a cancel button. Launch failures are only
     * logged, so handleCredential is not called for them.
     */
    protected void requestCredentialHint() {
        HintRequest hintRequest = new HintRequest.Builder()
            .setHintPickerConfig(new CredentialPickerConfig.Builder().setPrompt(CredentialPickerConfig.Prompt.SIGN_UP)
                .setShowCancelButton(true).build()).setPhoneNumberIdentifierSupported(false)
            .setEmailAddressIdentifierSupported(false).setIdTokenRequested(true)
            .setAccountTypes(IdentityProviders.GOOGLE).build();
        CredentialsClient credentialsClient = Credentials.getClient(this, new CredentialsOptions.Builder().forceEnableSaveDialog().build());
        PendingIntent intent = credentialsClient.getHintPickerIntent(hintRequest);
        try {
            // 768 is the request code handled in onActivityResult
            startIntentSenderForResult(intent.getIntentSender(), 768, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            logger.error("Signup Hint.SendIntentException: could not start hint picker Intent", e);
        } catch (ActivityNotFoundException e) {
            logger.error("Signup Hint.Activity Not Found: could not start hint picker Intent", e);
        }
    }

    /**
     * Null or empty varargs change nothing.
     */
    protected void setSoftInputShowOnFocus(boolean show, EditText... views) {
        if (views != null && views.length > 0) {
            for (EditText editText : views) {
                editText.setShowSoftInputOnFocus(show);
            }
        }
    }

    /**
     * Request codes other than the hint picker's go only to the superclass, which is always called
     * last.
     */
    @Override
    @CallSuper
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 768) {
            if (resultCode == Activity.RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                handleCredential(credential);
            } else {
                handleCredential(null);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adjust-resize is always set; only the initial keyboard state depends on hint support, hidden
     * when supported and visible otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int softInputMode =
                (DeviceUtils.isCredentialsHintSupported(this)) ?
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN :
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | softInputMode);
    }

    /**
     * setFocusedByDefault exists from API 28 (P), so older devices get only the focusable flags
     * and the focus request.
     */
    protected void focusView(@NonNull View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.setFocusedByDefault(true);
        }
        view.requestFocus();
    }

    /**
     * Focus is taken at once, while the keyboard is forced later on the main thread after the
     * given delay.
     */
    protected void focusAndShowKeyboard(@NonNull EditText editText, long delay) {
        editText.requestFocus();
        ActivityUtil.scheduleOnMainThread(() -> KeyboardUtils.forceShowKeyboard(editText, this), delay);
    }

    /**
     * Falls back to an empty string, so callers never receive null.
     */
    @NonNull
    protected String getTextValue(@NonNull EditText editText) {
        return ObjectUtils.resolveOrElse(() -> editText.getText().toString(), "");
    }

    /**
     * Default only logs; subclasses override it to use the credential, which is null whenever the
     * picker result was not RESULT_OK.
     */
    protected void handleCredential(@Nullable Credential credential) {
        logger.debug("Signup Hint: user credentials received");
    }
}
