// Stand-in for Google Play services (a device-side host; the real client does nothing without it).
// Keeps: the picker's prompt and cancel-button choice.
package com.google.android.gms.auth.api.credentials;

public class CredentialPickerConfig {
    private final int prompt;
    private final boolean showCancelButton;

    private CredentialPickerConfig(int prompt, boolean showCancelButton) {
        this.prompt = prompt;
        this.showCancelButton = showCancelButton;
    }

    public int getPrompt() {
        return prompt;
    }

    public boolean shouldShowCancelButton() {
        return showCancelButton;
    }

    public static class Prompt {
        public static final int CONTINUE = 1;
        public static final int SIGN_IN = 2;
        public static final int SIGN_UP = 3;
    }

    public static class Builder {
        private int prompt = Prompt.CONTINUE;
        private boolean showCancelButton = true;

        public Builder setPrompt(int prompt) {
            this.prompt = prompt;
            return this;
        }

        public Builder setShowCancelButton(boolean showCancelButton) {
            this.showCancelButton = showCancelButton;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(prompt, showCancelButton);
        }
    }
}
