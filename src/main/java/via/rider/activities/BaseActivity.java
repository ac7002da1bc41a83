/*
 * Shared base for the app's screens. Subclasses choose the layout, toolbar and back icon by
 * overriding the resource-id getters, and onCreate wires them up. The class tracks whether the
 * screen is resumed and builds a configuration repository on first use. It also supplies the
 * values that request-sending subclasses pass along: a session token from the stored credentials,
 * the device id, the app version, and source and tag strings derived from the class. The profile
 * helpers cache, log, save and broadcast an updated profile, and EnterVerificationCodeActivity
 * calls them in that order.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import via.rider.ViaRiderApplication;
import via.rider.events.channel.VerificationChannel;
import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.profile.RiderProfile;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.response.RiderSession;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.ConfigurationRepository;
import via.rider.repository.SessionRepository;
import via.rider.util.DialogUtils;

/** Base of every screen. */
public abstract class BaseActivity extends AppCompatActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(BaseActivity.class);

    /**
     * True between onResume and onPause. MapActivity reads it to ignore bus events while the
     * screen is not in front.
     */
    protected boolean activityVisible;

    private ConfigurationRepository configurationRepository;

    /**
     * Zero means no resource. onCreate then skips setContentView, and the toolbar step needs both
     * a toolbar id and a back icon id to be non-zero.
     */
    public int getLayoutResId() {
        return 0;
    }

    public int getToolbarResId() {
        return 0;
    }

    protected int getBackIconResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
        if (getToolbarResId() != 0) {
            View toolbar = findViewById(getToolbarResId());
            // The back icon and its click-to-finish listener are set only when the found view
            // really is a Toolbar; any other view type is left untouched.
            if (toolbar instanceof Toolbar && getBackIconResId() != 0) {
                ((Toolbar) toolbar).setNavigationIcon(getBackIconResId());
                ((Toolbar) toolbar).setNavigationOnClickListener(view -> finish());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
    }

    @Override
    protected void onPause() {
        activityVisible = false;
        super.onPause();
    }

    public ConfigurationRepository getConfigurationRepository() {
        // Created on first use with this screen as its context, then reused for the life of the
        // activity.
        if (configurationRepository == null) {
            configurationRepository = new ConfigurationRepository(this);
        }
        return configurationRepository;
    }

    protected SessionRepository getSessionRepository() {
        return ViaRiderApplication.getInstance().getSessionRepository();
    }

    public String getSessionToken() {
        RiderCredentials credentials = CredentialsHolder.getCredentials().orElse(null);
        // Returns null instead of throwing when no session is stored, and callers pass that null
        // straight into requests.
        return credentials == null ? null : credentials.getToken();
    }

    // Not getDeviceId: Context has an int getDeviceId.
    public String getDeviceIdentifier() {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure can return null for ANDROID_ID, so the literal "unknown" is returned in
        // that case.
        return deviceId == null ? "unknown" : deviceId;
    }

    public String getAppVersion() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return versionName == null ? "unknown" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package and a null version name both give "unknown", so request fields
            // receive a non-null value.
            return "unknown";
        }
    }

    public String getRequestSource() {
        return getClass().getSimpleName();
    }

    public String getRequestTag() {
        // Unlike getRequestSource, this uses the full class name plus the instance's identity hash
        // in hex, e.g. via.rider.activities.MapActivity@1b6d3586, so two instances of one screen
        // usually get different tags.
        return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    public void showError(APIError error, DialogInterface.OnClickListener listener) {
        logger.warning(getRequestSource() + " error: " + error.getMessage());
        DialogUtils.showDialog(this, error.getMessage(), listener);
    }

    public void startScreenForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void cacheProfile(RiderProfile profile) {
        getSessionRepository().cacheProfile(profile);
    }

    public void updateDeviceProfile(RiderProfile profile) {
        RiderCredentials credentials = CredentialsHolder.getCredentials().orElse(null);
        // Only logs the rider id, or "unknown" when there are no credentials, together with the
        // device id.
        logger.info("Device profile: rider " + (credentials == null ? "unknown" : credentials.getId())
                + ", device " + getDeviceIdentifier());
    }

    public void refreshSession(RiderProfile profile) {
        RiderSession session = getSessionRepository().getSession();
        // With no stored session nothing is saved. Otherwise the credentials are kept and the
        // account is rebuilt with the new profile, keeping the previous email verification state,
        // or null if there was no account.
        if (session != null) {
            RiderAccount account = session.getRiderAccount();
            getSessionRepository().saveSession(new RiderSession(session.getCredentials(),
                    new RiderAccount(profile, account == null ? null : account.getEmailVerificationState())));
        }
    }

    public void notifyProfileUpdated(RiderProfile profile) {
        // The profile object itself is the event, so subscribers take RiderProfile as their event
        // type.
        ViaRiderApplication.getInstance().getEventBus().post(profile);
    }

    // Rethrows, so a PhoneVerificationGeneralError reaches the caller's catch for it.
    public void handleVerificationError(APIError error, VerificationChannel channel) throws APIError {
        logger.warning(channel + " verification failed: " + error.getMessage());
        throw error;
    }
}
