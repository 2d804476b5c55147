/*
 * Shows the team topics without the two header switches, as a flat list of clickable rows with
 * images and an optional title. It reuses the parent's onViewCreated to set up the list and
 * repository, then adds the title and the spacing between rows. Its own layout, repository and
 * adapter replace the parent's through the overridden factory methods. A click subscribes or
 * unsubscribes the row's topic and rebinds the list.
 */
package io.valralor.android.dev.settings;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.appworks.android.tv1.R;
import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.push.CustomPush.HolderNotificationCategoryWithImage;
import io.valralor.android.dev.push.CustomPush.SelectedPushTeamsRepository;

import java.util.ArrayList;

public class FragTopicsTeamsCustom extends FragTopicsTeams {
    private static final String ARG_TITLE = "title";

    /**
     * The title is passed in the fragment arguments so it is kept when the fragment is re-created;
     * a null title leaves the title view as the layout sets it.
     */
    public static FragTopicsTeamsCustom newInstance(String title) {
        FragTopicsTeamsCustom fragment = new FragTopicsTeamsCustom();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same wiring as the parent: loaded topics go to showTopics, which installs the adapter
     * defined below.
     */
    @Override
    protected SelectedPushTeamsRepository createSelectedPushTeamsRepository() {
        return new SelectedPushTeamsRepository(getActivity()) {
            @Override
            protected void onTopicsLoaded(ArrayList<EntityNotificationCategory> topics) {
                showTopics(topics);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_teams_custom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent finds the list, sets its layout manager and creates the repository.
        super.onViewCreated(view, savedInstanceState);

        // The title is shown only when arguments exist and hold a non-null title.
        if(getArguments() != null && getArguments().getString(ARG_TITLE) != null) {
            TextView title = view.findViewById(R.id.txt_categories_title);
            title.setText(getArguments().getString(ARG_TITLE));
            title.setVisibility(View.VISIBLE);
        }

        RecyclerView listView = view.findViewById(R.id.list);
        final int padding = getResources().getDimensionPixelOffset(R.dimen.listDivider);
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Every row except the first gets a top gap of listDivider pixels, so spacing
                // appears only between rows.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? 0 : padding;
            }
        });
    }

    @Override
    protected RecyclerView.Adapter createAdapter(final ArrayList<EntityNotificationCategory> topics) {
        // There are no fixed rows here, so adapter positions match topic indexes one to one.
        return new RecyclerView.Adapter<HolderNotificationCategoryWithImage>() {
            @Override
            public HolderNotificationCategoryWithImage onCreateViewHolder(ViewGroup parent, int viewType) {
                return new HolderNotificationCategoryWithImage(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_category_item, parent, false));
            }

            @Override
            public void onBindViewHolder(HolderNotificationCategoryWithImage holder, int position) {
                final EntityNotificationCategory topic = topics.get(position);
                holder.setItem(getContext(), topic.name, topic.image, topic.isEnabled());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action is chosen from the topic's stored state, so each click flips
                        // it.
                        if(topic.isEnabled()) {
                            repository.unsubscribe(topic);
                        } else {
                            repository.subscribe(topic);
                        }

                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return topics.size();
            }
        };
    }
}
