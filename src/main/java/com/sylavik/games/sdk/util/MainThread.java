/*
 * Posts runnables to the main looper through one Handler, created on first use.
 */
package com.sylavik.games.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class MainThread {
    private static Handler handler;

    /**
     * synchronized, so callers on several threads create only one Handler.
     */
    public static synchronized void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }
}
