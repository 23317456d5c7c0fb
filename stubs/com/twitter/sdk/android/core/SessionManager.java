package com.twitter.sdk.android.core;

/**
 * Part of the stand-in for Twitter Kit (a sign-in and share service, not rebuilt here).
 */
public class SessionManager<T> {
    /**
     * Kept in memory only, unlike Twitter Kit, which persists sessions across launches.
     */
    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }
}
