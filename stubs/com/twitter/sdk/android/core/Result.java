package com.twitter.sdk.android.core;

/**
 * Part of the stand-in for Twitter Kit (a sign-in and share service, not rebuilt here).
 */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
