package com.twitter.sdk.android.core;

/**
 * Part of the stand-in for Twitter Kit (a sign-in and share service, not rebuilt here).
 */
public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
