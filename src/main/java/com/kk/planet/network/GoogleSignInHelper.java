/*
 * One shared helper. signIn stores the callback and opens the sign-in screen under RC_SIGN_IN. The
 * activity must pass its onActivityResult on to handleActivityResult, which answers the callback
 * once.
 */
package com.kk.planet.network;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.kk.planet.config.AppConfig;

/**
 * Google sign-in: starts the sign-in screen for an ID token (for kk/user/bind) and hands the
 * result, which comes back through the activity's onActivityResult, to the waiting callback.
 */
public final class GoogleSignInHelper {
    /**
     * Marks this result among the activity's others, so no other request in that activity may use
     * the same code.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final GoogleSignInHelper INSTANCE = new GoogleSignInHelper();

    public interface SignInCallback {
        void onError(String msg);

        void onSuccess(String id, String token);
    }

    private SignInCallback callback;

    public static GoogleSignInHelper getInstance() {
        return INSTANCE;
    }

    public void signIn(Activity activity, SignInCallback callback) {
        // A later signIn before the result replaces this callback, so only the newest caller is
        // answered.
        this.callback = callback;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(AppConfig.get().googleClientId)
                .requestEmail()
                .build();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), RC_SIGN_IN);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN || callback == null) {
            return;
        }
        SignInCallback cb = callback;
        // Cleared before answering, so a repeated result for the same request is ignored.
        callback = null;
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            cb.onSuccess(account.getId(), account.getIdToken());
        } catch (ApiException e) {
            // Only the status code is passed on, appended to the message text.
            cb.onError("google sign in failed: " + e.getStatusCode());
        }
    }
}
