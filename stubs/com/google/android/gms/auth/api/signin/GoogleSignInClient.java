// Stand-in for Play services' GoogleSignInClient: builds the sign-in Intent from its options and
// signs out by forgetting the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return Task.forResult(null);
    }
}
