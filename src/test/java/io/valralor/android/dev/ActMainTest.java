/*
 * Robolectric tests of the main activity against the backend from Backend.start. They cover the
 * storefront tabs and first section issues it loads, the menu cache that spares a second menu
 * request, menu items that swap the fragment in the container with Back restoring the storefront,
 * and the settings button that starts an activity for a Uri. startWithIssues and text are shared
 * with other test classes, which wait for the issue list the same way.
 */
package io.valralor.android.dev;

import static io.valralor.android.dev.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import backend.BackendStub;
import io.appworks.android.tv1.R;
import io.valralor.android.dev.settings.FragSettings;
import io.valralor.android.dev.settings.FragTopicsTeams;
import io.valralor.android.dev.settings.FragTopicsTeamsCustom;
import io.valralor.android.dev.storefront.AdapterStorefrontTabs;
import io.valralor.android.dev.storefront.FragStorefrontTabs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    /**
     * Builds and sets up ActMain, then keeps running the main looper through waitFor until the
     * issue list exists and has an adapter, so callers can read its rows at once.
     */
    public static ActMain startWithIssues() {
        final ActMain activity = Robolectric.buildActivity(ActMain.class).setup().get();
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.issues_list);
            return list != null && list.getAdapter() != null;
        });
        return activity;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives -1 when no view has the id, so a wait condition on a screen not yet shown is simply
     * false instead of throwing.
     */
    private static int visibility(ActMain activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? -1 : view.getVisibility();
    }

    @Test
    public void startShowsStorefrontTabsAndFirstSectionIssues() {
        // Menu requests are counted before and after each start, because the one backend from
        // Backend.start serves every test and its list may already hold menu requests; only a rise
        // shows a new load.
        int menuRequests = Collections.frequency(backend.requests, "menu");
        ActMain activity = startWithIssues();
        assertTrue(Collections.frequency(backend.requests, "menu") > menuRequests);
        menuRequests = Collections.frequency(backend.requests, "menu");

        ViewPager pager = activity.findViewById(R.id.pager);
        AdapterStorefrontTabs tabs = (AdapterStorefrontTabs) pager.getAdapter();
        // Two tabs, in order, with their titles; the tab view built for position 1 must show the
        // same title.
        assertEquals(2, tabs.getCount());
        assertEquals("Magazines", tabs.getPageTitle(0));
        assertEquals("Books", tabs.getPageTitle(1));
        assertEquals("Books", text(tabs.getTabView(1, activity), R.id.tab_title_text));

        ListView list = activity.findViewById(R.id.issues_list);
        // The first section's list holds two issues, and the first row's four text views are
        // checked one by one.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("City Weekly", text(row, R.id.txtTitle));
        assertEquals("Spring special", text(row, R.id.txtSubtitle));
        assertEquals("No. 12", text(row, R.id.txtIssueNumber));
        assertEquals("May 1, 2024", text(row, R.id.txtDate));

        // a second start reads the menu from its cache; once the cache is dropped it loads again
        startWithIssues();
        assertEquals(menuRequests, Collections.frequency(backend.requests, "menu"));
        FragStorefrontTabs.deleteMenuCache(activity);
        startWithIssues();
        assertTrue(Collections.frequency(backend.requests, "menu") > menuRequests);
    }

    @Test
    public void menuItemsOpenTheirScreensAndBackReturns() {
        // Items and expected screen classes are paired by index, so each click is checked against
        // its own fragment.
        final ActMain activity = Robolectric.buildActivity(ActMain.class).setup().get();
        int[] items = {R.id.menu_settings, R.id.menu_teams, R.id.menu_teams_custom};
        Class<?>[] screens = {FragSettings.class, FragTopicsTeams.class, FragTopicsTeamsCustom.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            // each screen is left once the backend's answer shows: the topics panel, or the list without its progress bar
            waitFor(() -> visibility(activity, R.id.settingsTopicNotificationsPanel) == View.VISIBLE
                    || visibility(activity, com.facebook.R.id.progress_bar) == View.GONE);
            assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            activity.onBackPressed();
            // Idling lets the fragment manager finish popping the back stack before the container
            // is checked for the storefront again.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragStorefrontTabs);
        }
    }

    @Test
    public void settingsButtonPressedOpensTheUri() {
        ActMain activity = Robolectric.buildActivity(ActMain.class).setup().get();
        // Only the settings fragment itself is needed here, so one idle is enough and the
        // backend's answer is not awaited.
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FragSettings settings = (FragSettings) activity.getSupportFragmentManager().findFragmentById(R.id.container);

        settings.onButtonPressed(Uri.parse("https://example.org/privacy"));

        // The next started activity must carry the same Uri as its data, which shows the button
        // opens it through an Intent.
        assertEquals(Uri.parse("https://example.org/privacy"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
