/*
 * Single-method listener a screen calls when it closes after finishing its work.
 */
package com.sylavik.games.sdk.callback;

/**
 * Told when a screen closes after its work is done.
 */
public interface CloseCallback {
    void onClose();
}
