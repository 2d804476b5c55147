package io.valralor.android.dev.models.notificationCategories;

/**
 * A team whose notifications the user can pick: its news topic and its live topic.
 */
public class EntityNotificationCategory {
    public String name;
    public String image;
    public String topic;
    public String liveTopic;
    private transient boolean enabled;

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
