/*
 * Game-side listener told whether SDK initialisation succeeded, with a message on failure.
 */
package com.sylavik.games.sdk;

/**
 * 初始化回调
 */
public interface UjoyInitCallback {
    void onInitSuccess();

    void onInitFail(String msg);
}
