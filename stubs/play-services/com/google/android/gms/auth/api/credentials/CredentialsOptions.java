// Stand-in for Google Play services.
package com.google.android.gms.auth.api.credentials;

/**
 * The flag only reaches the picker intent's extras.
 */
public class CredentialsOptions {
    final boolean forceEnableSaveDialog;

    private CredentialsOptions(boolean v) { forceEnableSaveDialog = v; }

    public static class Builder {
        private boolean force;

        public Builder forceEnableSaveDialog() { force = true; return this; }

        public CredentialsOptions build() { return new CredentialsOptions(force); }
    }
}
