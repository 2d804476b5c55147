package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging, which cannot be had here: no message is ever pushed. It
 * has only the members that the app calls, and keeps the set of topics that the app is subscribed
 * to.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Records the topic at once and returns nothing, unlike Firebase, which returns an
     * asynchronous Task.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** Registration for push: with nothing ever pushed here, there is nothing to start or stop. */
    public void setAutoInitEnabled(boolean enabled) {
    }

    /** The topics subscribed to now; the stand-in's own, for a look at what the app did. */
    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
