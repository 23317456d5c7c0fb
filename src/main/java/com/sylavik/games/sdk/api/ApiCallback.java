/*
 * Generic result listener for server calls: parsed data on success, or the error with its code.
 */
package com.sylavik.games.sdk.api;

/**
 * Result of a server call. code is the server's code, or an ErrorCodes HTTP code.
 */
public interface ApiCallback<T> {
    void onSuccess(T data);

    void onFailure(Throwable error, int code);
}
