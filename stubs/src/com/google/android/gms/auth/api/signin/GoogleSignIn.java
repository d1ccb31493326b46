/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which works only through the Google Play
 * services app, which no host here has. It is not a Google service: its sign-in screen (internal.SignInHubActivity)
 * lets the person type an email and a name and returns that account. It keeps only the members this app calls.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    /** The status code of a sign-in the person cancelled, as in the real SDK. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    /**
     * The options are ignored here; the real client requests what they name.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** The account the sign-in screen returned, or a failed task when the person went back without signing in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(SignInHubActivity.EXTRA_EMAIL)) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(SignInHubActivity.EXTRA_EMAIL),
                data.getStringExtra(SignInHubActivity.EXTRA_ID), data.getStringExtra(SignInHubActivity.EXTRA_GIVEN_NAME),
                data.getStringExtra(SignInHubActivity.EXTRA_FAMILY_NAME),
                Uri.parse(data.getStringExtra(SignInHubActivity.EXTRA_PHOTO_URL)));
        return new Task<>(account, null);
    }
}
