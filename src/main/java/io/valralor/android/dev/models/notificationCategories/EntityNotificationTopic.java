package io.valralor.android.dev.models.notificationCategories;

import java.util.ArrayList;

/**
 * A push topic of the topics tree, with its subtopics.
 */
public class EntityNotificationTopic {
    public String name;
    public String topic;
    public ArrayList<EntityNotificationTopic> subTopics = new ArrayList<EntityNotificationTopic>();
    private transient boolean enabled;

    public String getName() {
        return name;
    }

    public String getTopic() {
        return topic;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
