// Stand-in for Google Play services (a device-side host; the real client does nothing without it).
// Keeps: the entry point that hands out a CredentialsClient for an activity.
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;

public class Credentials {
    private Credentials() {
    }

    public static CredentialsClient getClient(Activity activity, CredentialsOptions options) {
        return new CredentialsClient(activity, options);
    }
}
