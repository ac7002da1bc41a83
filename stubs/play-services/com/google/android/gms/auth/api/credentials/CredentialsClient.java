// Stand-in for Google Play services (a device-side host; the real client does nothing without it).
// Keeps: the hint picker intent. The picker itself lives in Play services; here the PendingIntent
// carries an Intent with action PICKER_ACTION and the request's choices as extras, which a test
// (or a device with a matching activity) can see and answer with a Credential under EXTRA_KEY.
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

public class CredentialsClient {
    public static final String PICKER_ACTION = "com.google.android.gms.auth.api.credentials.PICKER";

    private final Activity activity;
    private final CredentialsOptions options;

    CredentialsClient(Activity activity, CredentialsOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public PendingIntent getHintPickerIntent(HintRequest request) {
        Intent intent = new Intent(PICKER_ACTION)
            .putExtra("prompt", request.getHintPickerConfig().getPrompt())
            .putExtra("showCancelButton", request.getHintPickerConfig().shouldShowCancelButton())
            .putExtra("accountTypes", request.getAccountTypes())
            .putExtra("phoneNumberIdentifierSupported", request.isPhoneNumberIdentifierSupported())
            .putExtra("emailAddressIdentifierSupported", request.isEmailAddressIdentifierSupported())
            .putExtra("idTokenRequested", request.isIdTokenRequested())
            .putExtra("forceEnableSaveDialog", options.isForceEnableSaveDialog());
        return PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
