/*
 * Listener for one HttpClient request: the body on success, or the exception and an ErrorCodes
 * type.
 */
package com.sylavik.games.sdk.core.http;

/**
 * Result of an HttpClient request, delivered on the main thread. type is an ErrorCodes HTTP code.
 */
public interface HttpCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable e, int type);
}
