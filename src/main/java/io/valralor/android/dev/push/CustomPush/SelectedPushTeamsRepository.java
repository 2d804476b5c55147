package io.valralor.android.dev.push.CustomPush;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.push.FcmTopicSubscriber;
import io.valralor.android.dev.settings.FragSettings;
import io.valralor.android.dev.workers.Downloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The teams (notification categories) that the backend offers, each marked enabled when the user
 * has picked it; the picks are kept in the preferences by the teams' topics.
 */
public abstract class SelectedPushTeamsRepository {
    private static final String TAG = "SelectedPushTeams";
    private static final String PREF_SELECTED_TEAMS = "pref_selected_teams";

    private final Context context;
    private final SharedPreferences preferences;
    private final ArrayList<EntityNotificationCategory> categories = new ArrayList<EntityNotificationCategory>();

    public SelectedPushTeamsRepository(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        loadCategories();
    }

    protected abstract void onTopicsLoaded(ArrayList<EntityNotificationCategory> topics);

    private void loadCategories() {
        Downloader.getInstance(context).load(context, "categories",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            EntityNotificationCategory[] loaded = new Gson().fromJson(response, EntityNotificationCategory[].class);
                            Set<String> selected = getSelectedTopics();
                            categories.clear();
                            categories.addAll(Arrays.asList(loaded));
                            for (EntityNotificationCategory category : categories) {
                                category.setEnabled(selected.contains(category.topic));
                            }
                            onTopicsLoaded(categories);
                        } catch (JsonParseException e) {
                            Log.e(TAG, "categories not readable: " + e.getMessage());
                        }
                    }
                });
    }

    public void subscribe(EntityNotificationCategory category) {
        category.setEnabled(true);
        writeSelection(category.topic, true);
        FcmTopicSubscriber.subscribe(category.topic);
        if (FragSettings.isLiveNotificationsSelected(context)) {
            FcmTopicSubscriber.subscribe(category.liveTopic);
        }
    }

    public void unsubscribe(EntityNotificationCategory category) {
        category.setEnabled(false);
        writeSelection(category.topic, false);
        FcmTopicSubscriber.unsubscribe(category.topic);
        FcmTopicSubscriber.unsubscribe(category.liveTopic);
    }

    public void subscribeAllSelectedTopics() {
        for (EntityNotificationCategory category : getSelectedCategories()) {
            FcmTopicSubscriber.subscribe(category.topic);
        }
    }

    public void unsubscribeAllSelectedTopics() {
        for (EntityNotificationCategory category : getSelectedCategories()) {
            FcmTopicSubscriber.unsubscribe(category.topic);
        }
    }

    public void subscribeAllSelectedLiveTopics() {
        for (EntityNotificationCategory category : getSelectedCategories()) {
            FcmTopicSubscriber.subscribe(category.liveTopic);
        }
    }

    public void unsubscribeAllSelectedLiveTopics() {
        for (EntityNotificationCategory category : getSelectedCategories()) {
            FcmTopicSubscriber.unsubscribe(category.liveTopic);
        }
    }

    /** Every team's live topic, picked or not. */
    public void unsubscribeAllLiveTopics() {
        for (EntityNotificationCategory category : categories) {
            FcmTopicSubscriber.unsubscribe(category.liveTopic);
        }
    }

    private ArrayList<EntityNotificationCategory> getSelectedCategories() {
        ArrayList<EntityNotificationCategory> selected = new ArrayList<EntityNotificationCategory>();
        for (EntityNotificationCategory category : categories) {
            if (category.isEnabled()) {
                selected.add(category);
            }
        }
        return selected;
    }

    private Set<String> getSelectedTopics() {
        return new HashSet<String>(preferences.getStringSet(PREF_SELECTED_TEAMS, new HashSet<String>()));
    }

    private void writeSelection(String topic, boolean selected) {
        Set<String> topics = getSelectedTopics();
        if (selected) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        preferences.edit().putStringSet(PREF_SELECTED_TEAMS, topics).apply();
    }
}
