/*
 * Robolectric test of the storefront's filters dialog: it opens the dialog from the filter button,
 * picks a year, and checks the JSON the activity keeps and the issue list reloaded from the
 * backend. It then shows that confirming with nothing chosen resets the JSON to an empty array and
 * brings back the full list.
 */
package io.valralor.android.dev.storefront;

import static io.valralor.android.dev.ActMainTest.startWithIssues;
import static io.valralor.android.dev.ActMainTest.text;
import static io.valralor.android.dev.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import io.appworks.android.tv1.R;
import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FragFiltersDialogTest {

    /**
     * Clicks the filter button, idles so the dialog is shown, and returns the latest dialog
     * Robolectric recorded.
     */
    private static Dialog openFilters(ActMain activity) {
        activity.findViewById(R.id.button_filters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void chosenFilterIsSentAndListShowsMatchingIssues() throws Exception {
        Backend.start();
        ActMain activity = startWithIssues();
        final ListView list = activity.findViewById(R.id.issues_list);

        Dialog dialog = openFilters(activity);
        LinearLayout holder = dialog.findViewById(R.id.filter_holder);
        // a caption and a spinner for the "list" filter; the "text" filter gets none
        assertEquals(2, holder.getChildCount());
        Spinner year = (Spinner) holder.getChildAt(1);
        // Position 2 of the year spinner holds 2025 in the backend's answer.
        assertEquals("2025", year.getAdapter().getItem(2));
        year.setSelection(2);
        dialog.findViewById(R.id.button_filter_ok).performClick();

        // Only the chosen filter goes into filterJSON, as an ident and value pair.
        assertEquals("[{\"ident\":\"year\",\"value\":\"2025\"}]", activity.filterJSON);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Sport Today", text(list.getAdapter().getView(0, null, list), R.id.txtTitle));

        dialog = openFilters(activity);
        dialog.findViewById(R.id.button_filter_ok).performClick();
        assertEquals("[]", activity.filterJSON);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The ok button also dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }
}
