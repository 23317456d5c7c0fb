package com.twitter.sdk.android.core;

/**
 * Part of the stand-in for Twitter Kit (a sign-in and share service, not rebuilt here).
 */
public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
