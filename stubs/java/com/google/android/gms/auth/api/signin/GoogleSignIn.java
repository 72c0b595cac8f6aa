/*
 * Stand-in for Google Sign-In (play-services-auth), with only the members the app calls. It signs
 * nobody in: the sign-in screen it names does not exist, and the result read back is "cancelled"
 * unless the returned intent carries "id" and "idToken" extras (only a test's own result does).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.getStringExtra("id") != null && data.getStringExtra("idToken") != null) {
            return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken")));
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
    }
}
