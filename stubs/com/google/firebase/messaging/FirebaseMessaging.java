package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for Firebase Messaging (a push service, not rebuilt here). Like the real one it needs
 * the default FirebaseApp and fails when there is none; it keeps the topics subscribed.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new CopyOnWriteArraySet<>();

    public static FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        // The task is already complete here, unlike Firebase Messaging, whose subscription task
        // finishes only after its service answers.
        return Tasks.forResult(null);
    }

    public Set<String> getTopics() {
        return topics;
    }
}
