package com.twitter.sdk.android.core;

/**
 * Part of the stand-in for Twitter Kit (a sign-in and share service, not rebuilt here).
 */
public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
