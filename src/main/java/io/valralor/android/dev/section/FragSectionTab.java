package io.valralor.android.dev.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import io.appworks.android.tv1.R;
import io.valralor.android.dev.storefront.FragStorefrontIssues;

/**
 * One storefront tab: it shows its section's issues once the tab has been selected. Its arguments
 * (title, id, type, url, css) come from AdapterStorefrontTabs.
 */
public class FragSectionTab extends Fragment {
    private static final String TAG = "FragSectionTab";
    private boolean selected;

    public FragSectionTab() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_section_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (selected) {
            showIssues();
        }
    }

    /** Called when the user moves to this tab, and for the first tab when the tabs are made. */
    public void onSelected() {
        selected = true;
        if (getView() != null) {
            showIssues();
        }
    }

    private void showIssues() {
        if (getChildFragmentManager().findFragmentById(R.id.section_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.section_container, FragStorefrontIssues.newInstance(getArguments().getString("id")))
                    .commit();
        }
    }
}
