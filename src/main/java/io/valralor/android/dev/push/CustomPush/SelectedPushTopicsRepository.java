package io.valralor.android.dev.push.CustomPush;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.valralor.android.dev.models.notificationCategories.EntityNotificationTopic;
import io.valralor.android.dev.push.FcmTopicSubscriber;
import io.valralor.android.dev.workers.Downloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The tree of push topics that the backend offers, each marked enabled when the user subscribed
 * to it; the subscribed topics are kept in the preferences. A topic with an empty id is not a
 * valid topic, and neither are its subtopics.
 */
public abstract class SelectedPushTopicsRepository {
    private static final String TAG = "SelectedPushTopics";
    private static final String PREF_SELECTED_TOPICS = "pref_selected_topics";

    private final Context context;
    private final SharedPreferences preferences;
    private final ArrayList<EntityNotificationTopic> topics = new ArrayList<EntityNotificationTopic>();

    public SelectedPushTopicsRepository(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        loadTopics();
    }

    public abstract void onTopicsLoaded(ArrayList<EntityNotificationTopic> topics);

    private void loadTopics() {
        Downloader.getInstance(context).load(context, "topics",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            EntityNotificationTopic[] loaded = new Gson().fromJson(response, EntityNotificationTopic[].class);
                            topics.clear();
                            topics.addAll(Arrays.asList(loaded));
                            markEnabled(topics, getSelectedTopics());
                            onTopicsLoaded(topics);
                        } catch (JsonParseException e) {
                            Log.e(TAG, "topics not readable: " + e.getMessage());
                        }
                    }
                });
    }

    public void subscribe(EntityNotificationTopic topic) {
        setSubscribed(topic, true);
    }

    public void unsubscribe(EntityNotificationTopic topic) {
        setSubscribed(topic, false);
    }

    public void subscribeToAllTopics() {
        for (EntityNotificationTopic topic : getValidTopics()) {
            setSubscribed(topic, true);
        }
    }

    public void unsubscribeFromAllTopics() {
        for (EntityNotificationTopic topic : getValidTopics()) {
            setSubscribed(topic, false);
        }
    }

    public boolean areAllTopicsSelected() {
        for (EntityNotificationTopic topic : getValidTopics()) {
            if (!topic.isEnabled()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasValidTopic() {
        return !getValidTopics().isEmpty();
    }

    private void setSubscribed(EntityNotificationTopic topic, boolean subscribed) {
        topic.setEnabled(subscribed);
        Set<String> selected = getSelectedTopics();
        if (subscribed) {
            selected.add(topic.getTopic());
            FcmTopicSubscriber.subscribe(topic.getTopic());
        } else {
            selected.remove(topic.getTopic());
            FcmTopicSubscriber.unsubscribe(topic.getTopic());
        }
        preferences.edit().putStringSet(PREF_SELECTED_TOPICS, selected).apply();
    }

    private void markEnabled(ArrayList<EntityNotificationTopic> list, Set<String> selected) {
        for (EntityNotificationTopic topic : list) {
            topic.setEnabled(selected.contains(topic.getTopic()));
            markEnabled(topic.subTopics, selected);
        }
    }

    private ArrayList<EntityNotificationTopic> getValidTopics() {
        ArrayList<EntityNotificationTopic> valid = new ArrayList<EntityNotificationTopic>();
        addValidTopics(topics, valid);
        return valid;
    }

    private void addValidTopics(ArrayList<EntityNotificationTopic> list, ArrayList<EntityNotificationTopic> valid) {
        for (EntityNotificationTopic topic : list) {
            if (!TextUtils.isEmpty(topic.getTopic())) {
                valid.add(topic);
                addValidTopics(topic.subTopics, valid);
            }
        }
    }

    private Set<String> getSelectedTopics() {
        return new HashSet<String>(preferences.getStringSet(PREF_SELECTED_TOPICS, new HashSet<String>()));
    }
}
