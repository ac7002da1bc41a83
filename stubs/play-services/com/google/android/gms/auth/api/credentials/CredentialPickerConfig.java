// Stand-in for Google Play services.
// The picker's prompt and cancel-button choice.
package com.google.android.gms.auth.api.credentials;

public class CredentialPickerConfig {
    final int prompt;
    final boolean showCancelButton;

    private CredentialPickerConfig(int prompt, boolean showCancelButton) {
        this.prompt = prompt;
        this.showCancelButton = showCancelButton;
    }

    /**
     * Only CONTINUE and SIGN_UP; the real Prompt also defines SIGN_IN.
     */
    public static class Prompt {
        public static final int CONTINUE = 1;
        public static final int SIGN_UP = 3;
    }

    public static class Builder {
        private int prompt = Prompt.CONTINUE;
        private boolean showCancelButton = true;

        public Builder setPrompt(int v) { prompt = v; return this; }

        public Builder setShowCancelButton(boolean v) { showCancelButton = v; return this; }

        public CredentialPickerConfig build() { return new CredentialPickerConfig(prompt, showCancelButton); }
    }
}
