/*
 * Dialog that lets the user pick filters for storefront issues. loadFilters adds a caption and a
 * spinner for each filter of type "list" held by the host ActMain, with an "all" entry first.
 * Pressing OK makes closeDialog turn every choice other than "all" into an ident/value pair, store
 * the pairs as JSON in the activity's filterJSON, report RESULT_OK to the target fragment and
 * dismiss. The host must be an ActMain, and a target fragment must be set before the dialog is
 * shown.
 */
package io.valralor.android.dev.storefront;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.gson.Gson;

import io.appworks.android.tv1.R;
import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.models.reader.EntityIssueFilterSend;

import java.util.ArrayList;
import java.util.List;

public class FragFiltersDialog extends AppCompatDialogFragment {
    private final static String TAG = "FragFiltersDialog";

    /**
     * Filled by loadFilters in filter order and read by closeDialog.
     */
    List<Spinner> spinners = new ArrayList<>();

    public static FragFiltersDialog newInstance() {
        return new FragFiltersDialog();
    }

    public FragFiltersDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.storefront_filters, container, false);

        getDialog().setTitle(getString(R.string.filters));

        Button button = view.findViewById(R.id.button_filter_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        loadFilters(view);

        return view;
    }

    private void closeDialog() {
        ActMain activity = (ActMain) getActivity();

        List<EntityIssueFilterSend> filters = new ArrayList<>();

        for(int i = 0; i < spinners.size(); i++) {
            // With an ArrayAdapter the item ID is the position, and position 0 is the "all" entry,
            // which adds no filter.
            long spinnerIndex = spinners.get(i).getSelectedItemId();
            // The spinner ID is the filter's index in activity.filters, set in loadFilters, so
            // filters that were skipped because they are not lists don't shift the mapping.
            int spinnerId = spinners.get(i).getId();

            if(spinnerIndex != 0) {
                EntityIssueFilterSend filter = new EntityIssueFilterSend();
                filter.ident = activity.filters[spinnerId].ident;
                // Shifts by one to account for the "all" entry: picking the third entry, index 2,
                // uses valueArray[1]; its id is sent as a string.
                filter.value = activity.filters[spinnerId].valueArray[(int)spinnerIndex - 1].id + "";
                filters.add(filter);
            }
        }

        // When nothing is chosen, the JSON is an empty array.
        activity.filterJSON = new Gson().toJson(filters);

        // Reports the result directly to the target fragment, passing the host activity's intent,
        // and then closes the dialog.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
        dismiss();
    }

    private void loadFilters(View view) {
        ActMain activity = (ActMain) getActivity();

        LinearLayout layout = view.findViewById(R.id.filter_holder);

        for(int i = 0; i < activity.filters.length; i++) {
            if(activity.filters[i].type.equals("list")) {
                // Spinner entries are the "all" label followed by each value's name, in valueArray
                // order.
                ArrayList<String> items = new ArrayList<>();
                items.add(getString(R.string.filters_all));

                for (int j = 0; j < activity.filters[i].valueArray.length; j++)
                    items.add(activity.filters[i].valueArray[j].name);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                TextView text = new TextView(getActivity());
                text.setText(activity.filters[i].caption);
                layout.addView(text, layoutParams);

                Spinner spinner = new Spinner(getActivity());
                // Links this spinner back to filter i, so closeDialog can find the filter it
                // belongs to.
                spinner.setId(i);
                layout.addView(spinner, layoutParams);
                spinners.add(spinner);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            }
        }
    }

    public class JsonFilters {
        public String[] message;
    }
}
