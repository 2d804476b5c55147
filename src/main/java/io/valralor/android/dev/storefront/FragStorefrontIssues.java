package io.valralor.android.dev.storefront;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.appworks.android.tv1.R;
import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.models.reader.EntityIssueFilter;
import io.valralor.android.dev.models.strorefront.EntityStorefrontIssue;
import io.valralor.android.dev.workers.Downloader;

import java.util.ArrayList;

/**
 * A section's issues, loaded from the backend with the filters chosen in FragFiltersDialog.
 */
public class FragStorefrontIssues extends Fragment {
    private static final String TAG = "FragStorefrontIssues";
    private static final String ARG_SECTION = "section";
    private static final int REQUEST_FILTERS = 1;

    private ListView listView;

    public static FragStorefrontIssues newInstance(String sectionId) {
        FragStorefrontIssues fragment = new FragStorefrontIssues();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION, sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.storefront_issues, container, false);
        listView = view.findViewById(R.id.issues_list);
        view.findViewById(R.id.button_filters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragFiltersDialog dialog = FragFiltersDialog.newInstance();
                dialog.setTargetFragment(FragStorefrontIssues.this, REQUEST_FILTERS);
                dialog.show(getParentFragmentManager(), "filters");
            }
        });
        loadIssues();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILTERS) {
            loadIssues();
        }
    }

    private void loadIssues() {
        final ActMain activity = (ActMain) getActivity();
        String path = "issues?section=" + Uri.encode(getArguments().getString(ARG_SECTION))
                + "&filters=" + Uri.encode(activity.filterJSON);

        Downloader.getInstance(activity).load(activity, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getView() == null) {
                            return;
                        }
                        try {
                            IssuesAnswer answer = new Gson().fromJson(response, IssuesAnswer.class);
                            activity.filters = answer.filters;
                            listView.setAdapter(new AdapterStorefrontIssues(activity, answer.issues));
                        } catch (JsonParseException e) {
                            Log.e(TAG, "issues not readable: " + e.getMessage());
                        }
                    }
                });
    }

    /** The backend's answer: a section's issues and the filters that it offers. */
    private static class IssuesAnswer {
        ArrayList<EntityStorefrontIssue> issues = new ArrayList<EntityStorefrontIssue>();
        EntityIssueFilter[] filters = new EntityIssueFilter[0];
    }
}
