/*
 * Robolectric tests of the two team screens, each put into the main container directly after
 * ActMain starts with an empty cached menu list. They cover the full teams list with its all and
 * live switches, the custom list with a title whose row clicks toggle one team, and leaving the
 * teams screen before its data arrives. The subscribed-topic set is cleared in setUp so each test
 * sees only its own subscriptions.
 */
package io.valralor.android.dev.settings;

import static io.valralor.android.dev.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import io.appworks.android.tv1.R;
import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FragTopicsTeamsTest {
    private final Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
    private ActMain activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        topics.clear();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("menu_cache", "[]").commit();
        activity = Robolectric.buildActivity(ActMain.class).setup().get();
    }

    private void show(androidx.fragment.app.Fragment screen) {
        // commitNow places the fragment synchronously; waitFor then runs the looper until the
        // progress bar is gone, after which the list is looked up.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commitNow();
        waitFor(() -> activity.findViewById(com.facebook.R.id.progress_bar).getVisibility() == View.GONE);
        list = activity.findViewById(R.id.list);
    }

    private View row(int position) {
        // Idling first lets a rebind after a click run; the view holder lookup gives null for a
        // position that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void teamsListTogglesTeamsAllAndLive() {
        show(new FragTopicsTeams());
        // Five items: rows 0 and 1 act as the all and live switches, and rows 3 and 4 are team
        // check boxes, red lions first.
        assertEquals(5, list.getAdapter().getItemCount());
        CheckBox team = (CheckBox) row(3);
        assertEquals("Red Lions", team.getText().toString());
        assertFalse(team.isChecked());

        team.performClick();
        // Checking a team subscribes both its topic and its live topic.
        assertTrue(topics.contains("team_red_lions") && topics.contains("team_red_lions_live"));
        assertTrue(((CheckBox) row(3)).isChecked());
        assertFalse(((CheckBox) row(4)).isChecked());

        // news is subscribed by hand so the all switch at row 0 can be seen removing it together
        // with the team topic.
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        row(0).performClick();
        assertFalse(FragSettings.isCustomNotificationsSelected(activity));
        assertFalse(topics.contains("news") || topics.contains("team_red_lions"));

        // The live switch turns live notifications off and drops the team's live topic.
        row(1).performClick();
        assertFalse(FragSettings.isLiveNotificationsSelected(activity));
        assertFalse(topics.contains("team_red_lions_live"));
    }

    @Test
    public void customTeamsShowTitleAndClickTogglesTeam() {
        show(FragTopicsTeamsCustom.newInstance("Teams"));
        // The title passed to newInstance is shown above the list of two teams.
        TextView title = activity.findViewById(R.id.txt_categories_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Teams", title.getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());

        row(0).performClick();
        assertTrue(topics.contains("team_red_lions"));
        // The row's selected state follows the subscription on each click.
        assertTrue(row(0).isSelected());

        row(0).performClick();
        assertFalse(topics.contains("team_red_lions"));
        assertFalse(row(0).isSelected());
    }

    @Test
    public void leavingBeforeTheTeamsArriveKeepsTheAppRunning() {
        // Opens the teams screen from the menu and leaves it at once, then keeps the looper
        // running for two seconds so an answer arriving after the fragment is gone is still
        // delivered; the test passes when nothing throws.
        shadowOf(activity).clickMenuItem(R.id.menu_teams);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
