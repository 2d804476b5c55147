/*
 * Shows the push notification settings as a list of checkboxes: a switch for all custom
 * notifications, a switch for live notifications, a label row, then one row per team topic.
 * onViewCreated prepares the RecyclerView and creates the repository, whose onTopicsLoaded
 * callback passes the topics to showTopics, which installs the adapter built by createAdapter.
 * Each toggle either writes its setting or asks the repository to subscribe or unsubscribe, and
 * then rebinds every row. Subclasses can replace the repository and the adapter through the two
 * protected factory methods.
 */
package io.valralor.android.dev.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.appworks.android.tv1.R;
import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.push.CustomPush.SelectedPushTeamsRepository;
import io.valralor.android.dev.push.FcmTopicSubscriber;

import java.util.ArrayList;

public class FragTopicsTeams extends Fragment {
    private RecyclerView listView;
    /**
     * Created in onViewCreated and used by the row listeners; package-visible so a subclass
     * adapter can reach it.
     */
    SelectedPushTeamsRepository repository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_teams, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.list);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Runs after listView is set up, because loaded topics reach showTopics, which puts the
        // adapter on listView.
        repository = createSelectedPushTeamsRepository();
    }

    /**
     * Factory hook; the anonymous subclass routes the repository's loaded topics into showTopics.
     */
    protected SelectedPushTeamsRepository createSelectedPushTeamsRepository() {
        return new SelectedPushTeamsRepository(getActivity()) {
            @Override
            protected void onTopicsLoaded(ArrayList<EntityNotificationCategory> topics) {
                showTopics(topics);
            }
        };
    }

    /**
     * Hides the progress bar and installs a fresh adapter; topics that arrive after the view is
     * gone are dropped, and the next view loads them again.
     */
    void showTopics(ArrayList<EntityNotificationCategory> topics) {
        if(getView() == null) return;
        getView().findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);

        listView.setAdapter(createAdapter(topics));
    }

    /**
     * The first three adapter positions are fixed rows, so a list of N topics gives N + 3 rows;
     * with no topics only the two switches and the label show.
     */
    protected RecyclerView.Adapter createAdapter(final ArrayList<EntityNotificationCategory> topics) {
        return new RecyclerView.Adapter() {
            // These are adapter positions, not view types; the view type is the layout resource
            // returned by getItemViewType.
            private static final int ALL = 0;
            private static final int LIVE = 1;
            private static final int LABEL = 2;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // viewType is a layout resource ID, so it is inflated directly.
                return new TeamsViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The label row has no checkbox and needs no binding.
                if(position == LABEL) return;

                CheckBox itemView = (CheckBox) holder.itemView;
                // Removes the listener left from this view's previous row first, so the setChecked
                // calls below don't fire it and change a setting.
                itemView.setOnCheckedChangeListener(null);
                // Drops the left drawable, which may be the image of a topic this view showed
                // before, and keeps the right-hand drawable (index 2 of left, top, right, bottom).
                itemView.setCompoundDrawablesWithIntrinsicBounds(null, null, itemView.getCompoundDrawables()[2], null);
                // Cancels the image load that a recycled topic row may still be waiting for, so
                // its image cannot land on this row.
                Glide.with(itemView.getContext()).clear((CustomTarget<?>) itemView.getTag());

                switch (position) {
                    case ALL:
                        itemView.setText(R.string.settings_push_notifications);
                        itemView.setChecked(FragSettings.isCustomNotificationsSelected(getContext()));

                        itemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The switch state is stored under pref_notification_topics, then
                                // the news topic and every selected team topic are subscribed or
                                // unsubscribed together.
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                                        .putBoolean(getString(R.string.pref_notification_topics), isChecked)
                                        .apply();

                                if(isChecked) {
                                    FcmTopicSubscriber.subscribeToNews();
                                    repository.subscribeAllSelectedTopics();
                                } else {
                                    FcmTopicSubscriber.unsubscribeFromNews();
                                    repository.unsubscribeAllSelectedTopics();
                                }

                                // Rebinds all rows so each checkbox is set again from its stored
                                // state.
                                notifyDataSetChanged();

                            }
                        });
                        break;
                    case LIVE:
                        itemView.setText(R.string.notifications_live);
                        itemView.setChecked(FragSettings.isLiveNotificationsSelected(getContext()));

                        itemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Unlike the ALL row, which writes its preference directly, the
                                // live state is written through FragSettings.
                                FragSettings.writeLiveNotificationState(getContext(), isChecked);

                                if(isChecked) {
                                    repository.subscribeAllSelectedLiveTopics();
                                } else {
                                    repository.unsubscribeAllSelectedLiveTopics();
                                }

                                notifyDataSetChanged();
                            }
                        });
                        break;
                    default:

                        // Maps the adapter position to a topic index; for example, position 5
                        // shows topics.get(2).
                        final EntityNotificationCategory topic = topics.get(getRealPosition(position));
                        itemView.setText(topic.getName());
                        itemView.setChecked(topic.isEnabled());

                        // getDimension gives pixels as a float; the cast drops the fraction, and
                        // the image is loaded as a square of size by size.
                        int size = (int) getResources().getDimension(R.dimen.teams_image_dimen);

                        // Glide.with needs the activity; while the fragment is detached the row
                        // gets no image.
                        if(getActivity() != null) {
                            // The target is kept as the view's tag so that the next bind of this
                            // view can clear it.
                            itemView.setTag(Glide.with(getActivity())
                                    .load(topic.image)
                                    .override(size, size)
                                    .into(new CustomTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                            // The image goes in the left slot and the right-hand
                                            // drawable is kept.
                                            itemView.setCompoundDrawablesWithIntrinsicBounds(resource, null, itemView.getCompoundDrawables()[2], null);
                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                        }
                                    }));
                        }

                        itemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The action is chosen from the topic's stored state rather than
                                // from isChecked, so a tap reverses whatever the topic currently
                                // holds.
                                if(topic.isEnabled()) {
                                    repository.unsubscribe(topic);
                                } else {
                                    repository.subscribe(topic);
                                }

                                notifyDataSetChanged();
                            }
                        });
                }
            }

            @Override
            public int getItemCount() {
                return topics.size() + 3;
            }

            private int getRealPosition(int position) {
                return position - 3;
            }

            @Override
            public int getItemViewType(int position) {
                // Every position except LABEL uses the checkbox item layout, including the topic
                // rows.
                return position != LABEL ? R.layout.fragment_settings_teams_item : R.layout.fragment_settings_teams_label;
            }
        };
    }

    /**
     * Holds only the row view; binding casts itemView to CheckBox directly.
     */
    private class TeamsViewHolder extends RecyclerView.ViewHolder {
        private TeamsViewHolder(View itemView) {
            super(itemView);
        }
    }
}
