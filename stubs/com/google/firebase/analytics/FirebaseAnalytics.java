package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Firebase Analytics (an analytics service, not rebuilt here): it keeps each event
 * logged, with its parameters.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    public final List<Object[]> events = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Only appends the name and bundle to events, unlike Firebase Analytics, which queues the
     * event for upload.
     */
    public void logEvent(String name, Bundle params) {
        events.add(new Object[]{name, params});
    }
}
