// Stand-in for Google Play services (a device-side host; the real client does nothing without it).
// Keeps: the account type constant the hint request names.
package com.google.android.gms.auth.api.credentials;

public final class IdentityProviders {
    public static final String GOOGLE = "https://accounts.google.com";

    private IdentityProviders() {
    }
}
