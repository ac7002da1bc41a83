// Stand-in for Google Play services.
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;

public class Credentials {
    /**
     * Only this overload of getClient exists here.
     */
    public static CredentialsClient getClient(Activity activity, CredentialsOptions options) {
        return new CredentialsClient(activity, options);
    }
}
