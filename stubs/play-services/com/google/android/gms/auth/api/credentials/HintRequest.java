// Stand-in for Google Play services (a device-side host; the real client does nothing without it).
// Keeps: what the hint picker is asked to offer.
package com.google.android.gms.auth.api.credentials;

public class HintRequest {
    private final CredentialPickerConfig hintPickerConfig;
    private final boolean phoneNumberIdentifierSupported;
    private final boolean emailAddressIdentifierSupported;
    private final boolean idTokenRequested;
    private final String[] accountTypes;

    private HintRequest(Builder builder) {
        hintPickerConfig = builder.hintPickerConfig;
        phoneNumberIdentifierSupported = builder.phoneNumberIdentifierSupported;
        emailAddressIdentifierSupported = builder.emailAddressIdentifierSupported;
        idTokenRequested = builder.idTokenRequested;
        accountTypes = builder.accountTypes;
    }

    public CredentialPickerConfig getHintPickerConfig() {
        return hintPickerConfig;
    }

    public boolean isPhoneNumberIdentifierSupported() {
        return phoneNumberIdentifierSupported;
    }

    public boolean isEmailAddressIdentifierSupported() {
        return emailAddressIdentifierSupported;
    }

    public boolean isIdTokenRequested() {
        return idTokenRequested;
    }

    public String[] getAccountTypes() {
        return accountTypes;
    }

    public static class Builder {
        private CredentialPickerConfig hintPickerConfig = new CredentialPickerConfig.Builder().build();
        private boolean phoneNumberIdentifierSupported;
        private boolean emailAddressIdentifierSupported;
        private boolean idTokenRequested;
        private String[] accountTypes = new String[0];

        public Builder setHintPickerConfig(CredentialPickerConfig hintPickerConfig) {
            this.hintPickerConfig = hintPickerConfig;
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            phoneNumberIdentifierSupported = supported;
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            emailAddressIdentifierSupported = supported;
            return this;
        }

        public Builder setIdTokenRequested(boolean requested) {
            idTokenRequested = requested;
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            this.accountTypes = accountTypes;
            return this;
        }

        public HintRequest build() {
            return new HintRequest(this);
        }
    }
}
