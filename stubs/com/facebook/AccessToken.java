// Stand-in for the Facebook SDK's AccessToken: a login's token, plus the process-wide current token
// that a successful login sets and logOut clears.
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
