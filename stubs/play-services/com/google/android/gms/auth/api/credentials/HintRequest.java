// Stand-in for Google Play services.
// What the hint picker is asked to offer.
package com.google.android.gms.auth.api.credentials;

public class HintRequest {
    final CredentialPickerConfig config;
    final boolean phone, email, idToken;
    final String[] accountTypes;

    private HintRequest(Builder b) {
        config = b.config;
        phone = b.phone;
        email = b.email;
        idToken = b.idToken;
        accountTypes = b.accountTypes;
    }

    public static class Builder {
        private CredentialPickerConfig config = new CredentialPickerConfig.Builder().build();
        private boolean phone, email, idToken;
        private String[] accountTypes = new String[0];

        public Builder setHintPickerConfig(CredentialPickerConfig c) { config = c; return this; }

        public Builder setPhoneNumberIdentifierSupported(boolean v) { phone = v; return this; }

        public Builder setEmailAddressIdentifierSupported(boolean v) { email = v; return this; }

        public Builder setIdTokenRequested(boolean v) { idToken = v; return this; }

        public Builder setAccountTypes(String... v) { accountTypes = v; return this; }

        /**
         * Play services throws here when no email, phone or account type is requested; this stub
         * never does.
         */
        public HintRequest build() { return new HintRequest(this); }
    }
}
