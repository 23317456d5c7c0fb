/*
 * Thin wrappers over android.util.Log with the tag fixed to UjoySDK, at debug, info, warn and
 * error level, optionally with a throwable.
 */
package com.sylavik.games.sdk.util;

import android.util.Log;

/**
 * SDK log lines under one tag.
 */
public class Logger {
    private static final String TAG = "UjoySDK";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg, Throwable e) {
        Log.d(TAG, msg, e);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
