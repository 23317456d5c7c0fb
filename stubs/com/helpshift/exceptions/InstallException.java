package com.helpshift.exceptions;

/**
 * Part of the stand-in for the Helpshift support service (not rebuilt here).
 */
public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
