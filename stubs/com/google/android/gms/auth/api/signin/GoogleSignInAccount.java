package com.google.android.gms.auth.api.signin;

/**
 * Part of the stand-in for Google Sign-In (a sign-in service, not rebuilt here).
 */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    /**
     * Holds only an id and id token, unlike the library's account.
     */
    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
