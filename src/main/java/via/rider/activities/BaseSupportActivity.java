/*
 * Support flow for one ride. Subclasses supply the ride id, a progress toggle and a completion
 * callback. A click on an action logs a tracking event, then sends an execute request with the
 * stored credentials and shows progress until the response or error arrives; the error path
 * reports the action as not handled. A null action instead opens an email to support, and its
 * subject includes the ride id when there is one.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sarasota.florida.R;
import via.rider.config.FeatureConfig;
import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.request.ExecuteSupportActionRequest;
import via.rider.frontend.request.GetSupportActionsRequest;
import via.rider.frontend.response.SupportActionsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.util.CredentialsErrorHandler;

/** Base of the screens that offer support for a ride. */
public abstract class BaseSupportActivity extends BaseActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(BaseSupportActivity.class);

    protected FeatureConfig featureConfig;
    protected View toolbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already non-null while the base setup runs and
        // calls the overridable resource-id getters.
        featureConfig = new FeatureConfig(this);
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate because the layout is inflated there. It stays null when
        // the screen declares no toolbar.
        toolbarView = getToolbarResId() != 0 ? findViewById(getToolbarResId()) : null;
    }

    protected abstract Long getRideId();

    public abstract void setProgressVisible(boolean visible);

    protected abstract void onSupportActionExecuted(boolean isSupportActionHandled);

    protected void getSupportActions(RiderCredentials credentials, Long rideId,
                                     ResponseListener<SupportActionsResponse> responseListener,
                                     ErrorListener errorListener) {
        new GetSupportActionsRequest(credentials, rideId, responseListener, errorListener).send();
    }

    public void onSupportActionClick(@NonNull SupportAction supportAction) {
        trackSupportEvent("action_" + supportAction.getId());
        executeSupportAction(supportAction, null);
    }

    protected void executeSupportAction(@Nullable SupportAction supportAction, @Nullable View sourceView) {
        if (supportAction == null) {
            // With no action to run, support falls back to an email, and no credentials are needed
            // on this path.
            sendSupportEmail();
            return;
        }
        Optional<RiderCredentials> credentials = CredentialsHolder.getCredentials();
        if (!credentials.isPresent()) {
            // Without stored credentials the request is not sent and the progress view is not
            // shown.
            CredentialsErrorHandler.handleMissingCredentials(this);
            return;
        }
        setProgressVisible(true);
        new ExecuteSupportActionRequest(credentials.get(), getRideId(), supportAction.getId(),
                response -> {
                    setProgressVisible(false);
                    // Progress is hidden first, then the subclass reacts to whether the server
                    // handled the action.
                    onSupportActionExecuted(response.isHandled());
                },
                error -> {
                    logger.error("Support action " + supportAction.getId() + " failed: " + error.getMessage());
                    setProgressVisible(false);
                    // A failure is logged and reaches the subclass through the same callback as a
                    // success, with false as the handled flag.
                    onSupportActionExecuted(false);
                }).send();
    }

    protected void trackSupportEvent(String event) {
        logger.info("Support event: " + event + ", ride " + getRideId());
    }

    private void sendSupportEmail() {
        Long rideId = getRideId();
        Intent email = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", getString(R.string.support_email_address), null));
        // When getRideId is null the plain subject is used. Otherwise the id is formatted into the
        // other string; for ride 42, the "with id" subject is filled with "42".
        email.putExtra(Intent.EXTRA_SUBJECT, rideId == null
                ? getString(R.string.support_ride_email_subject)
                : getString(R.string.support_ride_email_subject_with_id, String.valueOf(rideId)));
        try {
            startActivity(email);
        } catch (ActivityNotFoundException e) {
            logger.error("No email app for the support email", e);
            Toast.makeText(this, getString(R.string.support_no_email_app, getString(R.string.support_email_address)),
                    Toast.LENGTH_LONG).show();
        }
    }
}
