// Stand-in for Google Play services.
// The hint PendingIntent carries PICKER_ACTION and the request as extras; answer with a Credential under EXTRA_KEY.
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

/**
 * Packs the request and options into extras; unlike Play services, the intent opens whichever
 * activity handles PICKER_ACTION.
 */
public class CredentialsClient {
    public static final String PICKER_ACTION = "com.google.android.gms.auth.api.credentials.PICKER";
    private final Activity activity;
    private final CredentialsOptions options;

    CredentialsClient(Activity activity, CredentialsOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public PendingIntent getHintPickerIntent(HintRequest r) {
        Intent intent = new Intent(PICKER_ACTION)
            .putExtra("prompt", r.config.prompt)
            .putExtra("showCancelButton", r.config.showCancelButton)
            .putExtra("accountTypes", r.accountTypes)
            .putExtra("phoneNumberIdentifierSupported", r.phone)
            .putExtra("emailAddressIdentifierSupported", r.email)
            .putExtra("idTokenRequested", r.idToken)
            .putExtra("forceEnableSaveDialog", options.forceEnableSaveDialog);
        return PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
