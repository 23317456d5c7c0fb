package com.twitter.sdk.android.core;

/**
 * Part of the stand-in for Twitter Kit (a sign-in and share service, not rebuilt here).
 */
public class TwitterAuthConfig {
    final String consumerKey;
    final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

}
