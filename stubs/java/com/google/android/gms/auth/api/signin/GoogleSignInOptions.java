/*
 * Stand-in for Google Sign-In's options (see GoogleSignIn): keeps the requested ID-token client id.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String idToken;

    private GoogleSignInOptions(String idToken) {
        this.idToken = idToken;
    }

    public static final class Builder {
        private String idToken;

        public Builder(GoogleSignInOptions options) {
            idToken = options.idToken;
        }

        public Builder requestIdToken(String serverClientId) {
            idToken = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idToken);
        }
    }
}
