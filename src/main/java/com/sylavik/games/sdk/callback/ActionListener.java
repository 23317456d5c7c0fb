package com.sylavik.games.sdk.callback;

/**
 * Internal UI callback hub for action listener.
 *
 */
public interface ActionListener {
    /**
     * Action codes are plain ints; UserManagerActivity maps them to screens and ignores unknown
     * values.
     */
    void onAction(int action);
}
