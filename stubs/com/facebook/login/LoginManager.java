// Stand-in for the Facebook SDK's LoginManager: logIn starts the activity that answers ACTION_LOGIN
// for a result; the result, forwarded through CallbackManager.onActivityResult, is a success when it
// is RESULT_OK and carries EXTRA_ACCESS_TOKEN, and a cancel otherwise.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** Action of the Intent that logIn starts. */
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Extra of that Intent: the permissions asked for, as a String ArrayList. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    /** Extra of the answering Intent: the access token string. */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.ACCESS_TOKEN";
    /** Request code logIn starts the login activity with. */
    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String token = resultCode == Activity.RESULT_OK && data != null
                    ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
            if (token == null) {
                Log.i("LoginManager", "login cancelled");
                callback.onCancel();
                return;
            }
            AccessToken accessToken = new AccessToken(token);
            AccessToken.setCurrentAccessToken(accessToken);
            Log.i("LoginManager", "logged in");
            callback.onSuccess(new LoginResult(accessToken));
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregisterHandler(LOGIN_REQUEST_CODE);
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        Log.i("LoginManager", "logIn with " + permissions);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Log.i("LoginManager", "logged out");
    }
}
