package io.valralor.android.dev.push;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Subscribes to and unsubscribes from FCM topics.
 */
public class FcmTopicSubscriber {
    private static final String TAG = "FcmTopicSubscriber";
    public static final String TOPIC_NEWS = "news";
    public static final String TOPIC_BREAKING_NEWS = "breaking_news";

    public static void subscribeToNews() {
        subscribe(TOPIC_NEWS);
    }

    public static void unsubscribeFromNews() {
        unsubscribe(TOPIC_NEWS);
    }

    public static void unsubscribeFromBreakingNews() {
        unsubscribe(TOPIC_BREAKING_NEWS);
    }

    public static void subscribe(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        Log.d(TAG, "subscribe: " + topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void unsubscribe(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        Log.d(TAG, "unsubscribe: " + topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
}
