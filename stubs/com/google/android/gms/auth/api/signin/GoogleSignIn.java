// Stand-in for Play services' GoogleSignIn: the sign-in screen is whatever activity answers the
// ACTION_SIGN_IN Intent; the signed-in account is read from the extras of the Intent it answers with.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** Action of the Intent that GoogleSignInClient.getSignInIntent() returns. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    /** Extra of the sign-in Intent: the client id the ID token is requested for. */
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.SERVER_CLIENT_ID";
    /** Extras of the answering Intent that make up the signed-in account. */
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.ID_TOKEN";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.DISPLAY_NAME";
    /** Status code of the ApiException when the answer holds no account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    static volatile GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The account of the last successful sign-in, or null after signOut or before any. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || (!data.hasExtra(EXTRA_ID_TOKEN) && !data.hasExtra(EXTRA_EMAIL))) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME));
        lastSignedInAccount = account;
        return Task.forResult(account);
    }
}
