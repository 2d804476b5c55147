/*
 * Robolectric tests of the settings screen. Each test opens it from the menu with one selected
 * team and an empty cached menu list, waits for the topics panel and for the selected team to be
 * known, then checks how the mode buttons, the master and live check boxes, the topic tree and the
 * language choices change stored preferences, topic subscriptions and button tints. The
 * subscribed-topic set is cleared before setup and again after setUp's own subscriptions, so each
 * assertion sees only what the test's clicks did.
 */
package io.valralor.android.dev.settings;

import static io.valralor.android.dev.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import io.appworks.android.tv1.R;
import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.App;
import io.valralor.android.dev.Backend;
import io.valralor.android.dev.push.CustomPush.SelectedPushTeamsRepository;
import io.valralor.android.dev.push.Fcm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FragSettingsTest {
    /**
     * The same set object is read by every subscription assertion and cleared in setUp.
     */
    private final Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
    private ActMain activity;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        topics.clear();
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Seeds red lions as the one selected team, which setUp later waits for, and an empty list
        // under menu_cache, the key the language test expects removed.
        preferences.edit().putStringSet("pref_selected_teams", Collections.singleton("team_red_lions"))
                .putString("menu_cache", "[]").commit();

        activity = Robolectric.buildActivity(ActMain.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        shadowOf(Looper.getMainLooper()).idle();
        // The tests below click inside the topics panel, so setUp waits until it is shown.
        waitFor(() -> view(R.id.settingsTopicNotificationsPanel).getVisibility() == View.VISIBLE);

        // the teams load beside the topics: wait until the selected team is known
        Field field = FragSettings.class.getDeclaredField("selectedPushTeamsRepository");
        // The repository is a private field of FragSettings, so reflection reads it from the
        // fragment now in the container.
        field.setAccessible(true);
        final SelectedPushTeamsRepository teams = (SelectedPushTeamsRepository) field.get(
                activity.getSupportFragmentManager().findFragmentById(R.id.container));
        // Subscribing again on each pass until the team topic appears proves the repository holds
        // the selected team; the topics are then cleared so each test starts with none.
        waitFor(() -> {
            teams.subscribeAllSelectedTopics();
            return topics.contains("team_red_lions");
        });
        topics.clear();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * Reads a boolean preference by its string-resource key, giving false when it is absent.
     */
    private boolean pref(int key) {
        return preferences.getBoolean(activity.getString(key), false);
    }

    /**
     * Compares the button's background tint with the active or the plain settings color, which is
     * how the screen marks the chosen mode.
     */
    private void assertActive(int buttonId, boolean active) {
        int color = ContextCompat.getColor(activity, active ? R.color.settingsButtonActive : R.color.settingsButton);
        assertEquals(color, ViewCompat.getBackgroundTintList(view(buttonId)).getDefaultColor());
    }

    @Test
    public void modeButtonsStoreRegisterSubscribeAndRedraw() {
        view(R.id.settingsPushNotificationsAll).performClick();
        assertTrue(pref(R.string.pref_news_notification) && pref(R.string.pref_notification_topics));
        // Fcm.checkStatus gives 1 after All and, further down, 0 after None.
        assertEquals(1, new Fcm(activity).checkStatus());
        assertTrue(topics.contains("news") && topics.contains("team_red_lions"));
        assertActive(R.id.settingsPushNotificationsAll, true);
        assertActive(R.id.settingsPushNotificationsNone, false);
        assertEquals(View.VISIBLE, view(R.id.settingsLiveNotifications).getVisibility());

        // Custom keeps topic notifications but turns news off, so the news topic goes while the
        // team topic stays.
        view(R.id.settingsPushNotificationsCustom).performClick();
        assertFalse(pref(R.string.pref_news_notification));
        assertTrue(pref(R.string.pref_notification_topics));
        assertFalse(topics.contains("news"));
        assertTrue(topics.contains("team_red_lions"));
        assertActive(R.id.settingsPushNotificationsCustom, true);
        assertActive(R.id.settingsPushNotificationsAll, false);

        // None clears every subscription and both the topic and live preferences, and hides the
        // live check box.
        view(R.id.settingsPushNotificationsNone).performClick();
        assertEquals(0, new Fcm(activity).checkStatus());
        assertTrue(topics.isEmpty());
        assertFalse(pref(R.string.pref_notification_topics) || pref(R.string.pref_live_notification));
        assertActive(R.id.settingsPushNotificationsNone, true);
        assertEquals(View.GONE, view(R.id.settingsLiveNotifications).getVisibility());

        // the master check box takes the same way as the buttons
        ((CheckBox) view(R.id.settingsPushNotifications)).setChecked(true);
        assertEquals(1, new Fcm(activity).checkStatus());
        assertTrue(topics.contains("news"));
        assertActive(R.id.settingsPushNotificationsAll, true);
    }

    @Test
    public void liveCheckBoxSubscribesSelectedTeamsLiveTopics() {
        // All mode makes the live box visible; setting it false and then true fires a change even
        // if it was already checked.
        view(R.id.settingsPushNotificationsAll).performClick();
        CheckBox live = view(R.id.settingsLiveNotifications);
        live.setChecked(false);
        live.setChecked(true);
        assertTrue(pref(R.string.pref_live_notification));
        // Only the selected team gets its live topic; blue sharks was never selected in setUp.
        assertTrue(topics.contains("team_red_lions_live"));
        assertFalse(topics.contains("team_blue_sharks_live"));

        live.setChecked(false);
        assertFalse(pref(R.string.pref_live_notification));
        assertFalse(topics.contains("team_red_lions_live"));
    }

    @Test
    public void topicsTreeShowsSubscribesAndFollowsAllTopicsBox() {
        ViewGroup holder = view(R.id.settingsTopicNotificationsHolder);
        // the topic with an empty id is left out with its subtopics
        assertEquals(2, holder.getChildCount());
        // Politics is the first row; its one subtopic shows until the toggle button collapses it.
        View politics = holder.getChildAt(0);
        ViewGroup subtopics = politics.findViewById(R.id.subtopics_holder);
        assertEquals(1, subtopics.getChildCount());
        assertEquals(View.VISIBLE, subtopics.getVisibility());
        politics.findViewById(R.id.btn_toggle).performClick();
        assertEquals(View.GONE, subtopics.getVisibility());

        CheckBox all = view(R.id.settingsPushAllTopics);
        ((CheckBox) politics.findViewById(com.facebook.R.id.checkbox)).setChecked(true);
        assertTrue(topics.contains("politics") && topics.contains("politics_elections"));
        assertFalse(all.isChecked());
        ((CheckBox) holder.getChildAt(1).findViewById(com.facebook.R.id.checkbox)).setChecked(true);
        assertTrue(all.isChecked());

        // Unchecking the all-topics box clears every subscription and unchecks nested boxes too.
        all.setChecked(false);
        assertTrue(topics.isEmpty());
        assertFalse(((CheckBox) subtopics.getChildAt(0).findViewById(com.facebook.R.id.checkbox)).isChecked());
    }

    @Test
    public void pickingALanguageStoresItDropsTheMenuAndRestarts() {
        RadioGroup choices = view(R.id.settingsLanguageChoices);
        assertEquals(2, choices.getChildCount());
        // The second of the two choices must be labelled Deutsch.
        RadioButton german = (RadioButton) choices.getChildAt(1);
        assertEquals("Deutsch", german.getText().toString());

        german.performClick();
        // Advancing the looper clock by 100 ms also runs tasks posted with a delay, which a plain
        // idle leaves queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals("de", App.getLocale());
        // With menu_cache gone, the restarted activity asks the backend for the menu again, as
        // ActMainTest shows after deleteMenuCache.
        assertFalse(preferences.contains("menu_cache"));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActMain.class.getName(), restart.getComponent().getClassName());
        // The restart is started from the application, which needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
