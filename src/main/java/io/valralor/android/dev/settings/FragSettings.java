/*
 * Shows and edits the app's push notification preferences and its UI language. onCreateView wires
 * three buttons and two checkboxes to setNotificationState. That method registers or unregisters
 * with Fcm, writes the news and topics flags to the default SharedPreferences, redraws the
 * controls from those flags and then changes topic subscriptions. onResume reads the Fcm status
 * and redraws the same way. When topic support is on, a topics repository calls back with a topic
 * tree that is rendered as nested checkbox rows, kept in step with a master all-topics checkbox.
 * Picking another language stores the locale, clears a menu cache and restarts the app.
 */
package io.valralor.android.dev.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import io.appworks.android.tv1.R;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.models.notificationCategories.EntityNotificationTopic;
import io.valralor.android.dev.push.CustomPush.SelectedPushTeamsRepository;
import io.valralor.android.dev.push.CustomPush.SelectedPushTopicsRepository;
import io.valralor.android.dev.push.Fcm;
import io.valralor.android.dev.push.FcmTopicSubscriber;
import io.valralor.android.dev.storefront.FragStorefrontTabs;

import java.util.ArrayList;

/**
 * The host activity must implement OnFragmentInteractionListener; onAttach throws if it does not.
 */
@SuppressWarnings({"ConstantConditions"})
public class FragSettings extends Fragment {

  private static final String TAG = "FragSettings";
  private CheckBox cbPushNotifications;
  private CheckBox cbPushLive;
  private TextView textPushLiveDescription;
  // Whether push registration counts as active: set from Fcm.checkStatus in onResume and
  // reassigned by setNotificationState and drawCurrentNotificationState. While it is false,
  // getCurrentNotificationState reports NONE whatever is stored.
  private boolean pushNotificationEnabled;
  private Fcm fcm;
  // Host activity callback, set in onAttach and cleared in onDetach, so onButtonPressed does
  // nothing while detached.
  private OnFragmentInteractionListener mListener;
  public AppCompatButton buttonAllNotifications;
  public AppCompatButton buttonCustomNotifications;
  public AppCompatButton buttonNoNotifications;

  // topic based notification support
  private SelectedPushTeamsRepository selectedPushTeamsRepository;
  // Created only when the topics resource flag is on; it stays null otherwise, as do the three
  // topic views below.
  private SelectedPushTopicsRepository selectedPushTopicsRepository;
  private CheckBox settingsPushAllTopics;
  private ViewGroup settingsTopicNotificationsPanel;
  private ViewGroup settingsTopicNotificationsHolder;

  // Default preferences, assigned in onCreateView; the notification state methods read and write
  // through it, so they rely on the view having been created.
  private SharedPreferences sharedPreferences;

  public FragSettings() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_settings, container, false);
    if (view instanceof RecyclerView)
      // a RecyclerView layout is returned as is, without settings setup
      return view;

    // Languages are set up before the preferences field is assigned; initLanguages uses only
    // resources and App.
    initLanguages(view);

    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

    // Teams repository with an empty load callback: here it only serves the subscribe and
    // unsubscribe calls for selected team and live topics.
    selectedPushTeamsRepository = new SelectedPushTeamsRepository(getActivity()) {
      @Override
      protected void onTopicsLoaded(ArrayList<EntityNotificationCategory> topics) {
      }
    };

    cbPushNotifications = view.findViewById(R.id.settingsPushNotifications);
    // With this flag the single on/off checkbox is hidden, but it is still wired below and
    // drawCurrentNotificationState still sets its checked state.
    if (getResources().getBoolean(R.bool.ewb_settings_topic_fix)) {
      cbPushNotifications.setVisibility(View.GONE);
    }
    cbPushLive = view.findViewById(R.id.settingsLiveNotifications);
    textPushLiveDescription = view.findViewById(R.id.settingsLiveNotificationsDescription);

    // Each button jumps straight to one state; ALL_TEAMS has no button and only appears when read
    // back from the stored flags.
    buttonAllNotifications = view.findViewById(R.id.settingsPushNotificationsAll);
    buttonAllNotifications.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setNotificationState(NOTIFICATION_STATE_ALL);
      }
    });
    buttonCustomNotifications = view.findViewById(R.id.settingsPushNotificationsCustom);
    buttonCustomNotifications.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setNotificationState(NOTIFICATION_STATE_CUSTOM);
      }
    });
    buttonNoNotifications = view.findViewById(R.id.settingsPushNotificationsNone);
    buttonNoNotifications.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setNotificationState(NOTIFICATION_STATE_NONE);
      }
    });

    // Fcm must exist before onResume calls checkStatus on it; these listeners are detached and
    // reattached around every redraw.
    this.fcm = new Fcm(getActivity());
    setPushNotificationCheckboxClickListener();
    setLiveNotificationCheckboxClickListener();

    // Either the simple checkbox or the advanced button panel stays visible: builds with breaking
    // notifications get the buttons, others get the checkbox.
    if (getResources().getBoolean(R.bool.push_notifications_breaking_enabled))
      cbPushNotifications.setVisibility(View.GONE);
    else
      view.findViewById(R.id.settingsPushNotificationsAdvancedPanel).setVisibility(View.GONE);

    // The custom button is only ever made visible here; otherwise it keeps the visibility the
    // layout gives it.
    if (getResources().getBoolean(R.bool.push_notifications_custom_enabled)) {
      // allow custom teams
      buttonCustomNotifications.setVisibility(View.VISIBLE);
    }

    if (getResources().getBoolean(R.bool.push_notifications_topics_enabled)) {
      settingsTopicNotificationsPanel = view.findViewById(R.id.settingsTopicNotificationsPanel);
      settingsTopicNotificationsHolder = view.findViewById(R.id.settingsTopicNotificationsHolder);
      settingsPushAllTopics = view.findViewById(R.id.settingsPushAllTopics);
      // The repository calls onTopicsLoaded with the topic tree; the rows are rebuilt, and both
      // the panel and the all-topics box are shown only when hasValidTopic is true.
      selectedPushTopicsRepository = new SelectedPushTopicsRepository(getActivity()) {
        @Override
        public void onTopicsLoaded(ArrayList<EntityNotificationTopic> topics) {
          showTopicItems(topics);
          settingsTopicNotificationsPanel.setVisibility(selectedPushTopicsRepository.hasValidTopic() ? View.VISIBLE : View.GONE);
          settingsPushAllTopics.setVisibility(!selectedPushTopicsRepository.hasValidTopic() ? View.GONE : View.VISIBLE);
        }
      };
    }

    return view;
  }

  // Clears earlier rows first so a repeated load does not stack duplicates, then syncs the master
  // checkbox with the repository.
  private void showTopicItems(ArrayList<EntityNotificationTopic> topics) {
    settingsTopicNotificationsHolder.removeAllViews();
    showAllTopics(topics, settingsTopicNotificationsHolder);
    checkIfAllSelected();
  }

  // Recursively inflates one row per topic into holder, nesting subtopic rows inside that row's
  // subtopics_holder. For a topic with two subtopics, one row is added to holder and two rows to
  // its subtopics view, each with its own listener.
  private void showAllTopics(ArrayList<EntityNotificationTopic> topics, final ViewGroup holder) {
    for (final EntityNotificationTopic topic : topics) {
      // A topic with an empty id gets no row, and its subtopics are skipped with it.
      if (TextUtils.isEmpty(topic.getTopic())) {
        continue;
      }
      getLayoutInflater().inflate(R.layout.notification_topic_item, holder);
      // Inflating with a parent attaches the row and returns the parent, so the new row is fetched
      // as the parent's last child.
      final ViewGroup layout = (ViewGroup) holder.getChildAt(holder.getChildCount() - 1);
      final CheckBox checkbox = layout.findViewById(com.facebook.R.id.checkbox);
      checkbox.setText(topic.getName());
      checkbox.setChecked(topic.isEnabled());
      final ViewGroup subtopicsView = layout.findViewById(R.id.subtopics_holder);
      // Checking a topic subscribes it in the repository. The loop then sets each direct child row
      // to the same state, and because every child has its own listener, this cascades through all
      // levels, each one subscribing or unsubscribing in turn.
      final CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean state) {
          if (state) {
            selectedPushTopicsRepository.subscribe(topic);
          } else {
            selectedPushTopicsRepository.unsubscribe(topic);
          }
          // update subtopics
          for (int i = 0; i < subtopicsView.getChildCount(); i++) {
            ((CheckBox)subtopicsView.getChildAt(i).findViewById(com.facebook.R.id.checkbox)).setChecked(state);
          }
          checkIfAllSelected();
        }
      };
      checkbox.setOnCheckedChangeListener(changeListener);
      // The listener is kept in the tag so refreshAll can detach it while setting the box and
      // reattach the same instance afterwards.
      checkbox.setTag(changeListener);

      final ImageView btnToggle = layout.findViewById(R.id.btn_toggle);
      // INVISIBLE keeps the arrow's space in the row; the subtopic holder starts expanded whenever
      // it has entries.
      btnToggle.setVisibility(topic.subTopics.isEmpty() ? View.INVISIBLE : View.VISIBLE);
      subtopicsView.setVisibility(topic.subTopics.isEmpty() ? View.GONE : View.VISIBLE);
      // Tapping the arrow flips the subtopic holder between expanded and collapsed and swaps the
      // arrow icon to match.
      btnToggle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (subtopicsView.getVisibility() == View.VISIBLE) {
            subtopicsView.setVisibility(View.GONE);
            btnToggle.setImageResource(R.drawable.ic_arrow_drop_down_24dp);
          } else {
            subtopicsView.setVisibility(View.VISIBLE);
            btnToggle.setImageResource(R.drawable.ic_arrow_drop_up_24dp);
          }
        }
      });

      // Recursion stops at topics whose subTopics list is empty.
      if (!topic.subTopics.isEmpty()) {
        showAllTopics(topic.subTopics, subtopicsView);
      }
    }
  }

  // Master listener: subscribes or unsubscribes every topic at once through the repository, then
  // sets every row to match without firing the per-row listeners, so per-topic calls are not
  // repeated.
  final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (isChecked) {
        selectedPushTopicsRepository.subscribeToAllTopics();
      } else {
        selectedPushTopicsRepository.unsubscribeFromAllTopics();
      }
      refreshAll(isChecked, settingsTopicNotificationsHolder);
    }

    // Walks the nested rows depth first, searching each row's subtopics_holder the same way;
    // recursion ends at holders with no children.
    private void refreshAll(boolean state, ViewGroup topicsHolder) {
      for (int i = 0; i < topicsHolder.getChildCount(); i++) {
        final CheckBox checkbox = topicsHolder.getChildAt(i).findViewById(com.facebook.R.id.checkbox);
        // Without detaching, the row's own listener would subscribe or unsubscribe that topic
        // again and cascade to its subtopics.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(state);
        checkbox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) checkbox.getTag());

        refreshAll(state, topicsHolder.getChildAt(i).findViewById(R.id.subtopics_holder));
      }
    }
  };

  // Sets the master box from the repository without firing its listener, which would otherwise
  // subscribe or unsubscribe everything. The listener is attached only here, so the master box
  // reacts to taps only after the first topic load.
  private void checkIfAllSelected() {
    settingsPushAllTopics.setOnCheckedChangeListener(null);
    settingsPushAllTopics.setChecked(selectedPushTopicsRepository.areAllTopicsSelected());
    settingsPushAllTopics.setOnCheckedChangeListener(onCheckedChangeListener);
  }

  private void removePushNotificationCheckboxClickListener() {
    cbPushNotifications.setOnCheckedChangeListener(null);
  }

  // Checked maps to ALL and unchecked to NONE; the checkbox never leads to CUSTOM.
  private void setPushNotificationCheckboxClickListener() {
    cbPushNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          setNotificationState(NOTIFICATION_STATE_ALL);
        } else {
          setNotificationState(NOTIFICATION_STATE_NONE);
        }
      }
    });
  }

  private void removeLiveNotificationCheckboxClickListener() {
    cbPushLive.setOnCheckedChangeListener(null);
  }

  // The live toggle stores the preference first, then changes the selected live topic
  // subscriptions in the teams repository.
  private void setLiveNotificationCheckboxClickListener() {
    cbPushLive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          writeLiveNotificationState(getContext(), true);
          selectedPushTeamsRepository.subscribeAllSelectedLiveTopics();
        } else {
          writeLiveNotificationState(getContext(), false);
          selectedPushTeamsRepository.unsubscribeAllLiveTopics();
        }
      }
    });
  }

  //region utils
  public static void writeLiveNotificationState(Context context, boolean state) {
    // apply queues the disk write asynchronously, unlike the commit in writeNotificationState.
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putBoolean(context.getString(R.string.pref_live_notification), state);
    editor.apply();
  }

  public static boolean isLiveNotificationsSelected(Context context) {
    // Defaults to true when the key is absent, so live notifications count as selected until
    // something writes false.
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_live_notification), true);
  }

  public static boolean isCustomNotificationsSelected(Context context) {
    // Also defaults to true when absent, which getCurrentNotificationState reads as CUSTOM or ALL
    // rather than ALL_TEAMS.
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_notification_topics), true);
  }
  //endregion

  //region notifications state
  private static final int NOTIFICATION_STATE_ALL = 1;
  // The states are derived from two stored flags plus pushNotificationEnabled; see
  // getCurrentNotificationState for the mapping.
  private static final int NOTIFICATION_STATE_CUSTOM = 2;
  private static final int NOTIFICATION_STATE_ALL_TEAMS = 3;
  private static final int NOTIFICATION_STATE_NONE = 4;

  // Push off gives NONE whatever is stored; push on with the topics flag true gives ALL if the
  // news flag is true, else CUSTOM; push on with the topics flag false gives ALL_TEAMS. Example:
  // push on, news false and topics absent (default true) gives CUSTOM.
  private int getCurrentNotificationState() {
    boolean allNotificationsConfigured = sharedPreferences.getBoolean(getString(R.string.pref_news_notification), false);
    boolean customNotificationConfigured = isCustomNotificationsSelected(getContext());

    int state;
    if (!pushNotificationEnabled) {
      state = NOTIFICATION_STATE_NONE;
    } else if (customNotificationConfigured) {
      state = allNotificationsConfigured ? NOTIFICATION_STATE_ALL : NOTIFICATION_STATE_CUSTOM;
    } else {
      state = NOTIFICATION_STATE_ALL_TEAMS;
    }

    Log.e(TAG, "get notification state: " + state + " | push: " + pushNotificationEnabled + " | news: " + allNotificationsConfigured + " | customTopics: " + customNotificationConfigured);
    return state;
  }

  // Order matters: registration and flags change first, then drawCurrentNotificationState reads
  // the new flags back, then subscriptions follow. For example, CUSTOM writes news false and
  // topics true, which reads back as CUSTOM. NONE also clears the live preference, so the live box
  // redraws unchecked.
  private void setNotificationState(int state) {
    Log.e(TAG, "------------------------");
    Log.e(TAG, "set state: " + state);

    if (state == NOTIFICATION_STATE_ALL) {
      this.fcm.register();
      writeNotificationState(true, true, true);
      pushNotificationEnabled = true;
    } else if (state == NOTIFICATION_STATE_CUSTOM) {
      this.fcm.register();
      writeNotificationState(false, true, true);
      pushNotificationEnabled = true;
    } else if (state == NOTIFICATION_STATE_ALL_TEAMS) {
      this.fcm.register();
      writeNotificationState(false, true, false);
      pushNotificationEnabled = true;
    } else {
      this.fcm.unregister();
      writeNotificationState(false, false, false);
      pushNotificationEnabled = false;
      writeLiveNotificationState(getContext(), false);
    }
    drawCurrentNotificationState();
    subscribeToNotifications(state);
  }

  // ALL adds the news topic; CUSTOM and ALL_TEAMS drop it but keep the selected team topics; any
  // other value also drops breaking news and every selected team topic. Registration is set again
  // to match the state.
  private void subscribeToNotifications(int state) {
    if (state == NOTIFICATION_STATE_ALL) {
      this.fcm.register();
      FcmTopicSubscriber.subscribeToNews();
      selectedPushTeamsRepository.subscribeAllSelectedTopics();
    } else if (state == NOTIFICATION_STATE_CUSTOM) {
      this.fcm.register();
      FcmTopicSubscriber.unsubscribeFromNews();
      selectedPushTeamsRepository.subscribeAllSelectedTopics();
    } else if (state == NOTIFICATION_STATE_ALL_TEAMS) {
      this.fcm.register();
      FcmTopicSubscriber.unsubscribeFromNews();
      selectedPushTeamsRepository.subscribeAllSelectedTopics();
    } else {
      this.fcm.unregister();
      FcmTopicSubscriber.unsubscribeFromNews();
      FcmTopicSubscriber.unsubscribeFromBreakingNews();
      selectedPushTeamsRepository.unsubscribeAllSelectedTopics();
    }
  }

  // Stores only the news and topics flags; commit writes them before returning.
  private void writeNotificationState(boolean allNotifications, boolean liveNotifications, boolean teamNotifications) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(getString(R.string.pref_news_notification), allNotifications);
    editor.putBoolean(getString(R.string.pref_notification_topics), teamNotifications);
    editor.commit();
  }

  // Returns early until onCreateView has found the checkbox. Listeners are detached while the
  // controls are set so that redrawing does not call setNotificationState or the live handlers
  // again; they are reattached at the end.
  private void drawCurrentNotificationState() {
    if (cbPushNotifications == null) {
      return;
    }
    int status = getCurrentNotificationState();
    removePushNotificationCheckboxClickListener();
    removeLiveNotificationCheckboxClickListener();

    if (status == NOTIFICATION_STATE_ALL) {
      setButtonStyle(this.buttonAllNotifications, true);
      setButtonStyle(this.buttonCustomNotifications, false);
      setButtonStyle(this.buttonNoNotifications, false);
      cbPushNotifications.setChecked(true);
      showLiveNotifications();
      pushNotificationEnabled = true;
    } else if (status == NOTIFICATION_STATE_CUSTOM) {
      setButtonStyle(this.buttonAllNotifications, false);
      setButtonStyle(this.buttonCustomNotifications, true);
      setButtonStyle(this.buttonNoNotifications, false);
      cbPushNotifications.setChecked(true);
      showLiveNotifications();
      pushNotificationEnabled = true;
    } else if (status == NOTIFICATION_STATE_ALL_TEAMS) {
      setButtonStyle(this.buttonAllNotifications, false);
      setButtonStyle(this.buttonCustomNotifications, false);
      setButtonStyle(this.buttonNoNotifications, false);
      cbPushNotifications.setChecked(true);
      showLiveNotifications();
      pushNotificationEnabled = true;
    } else {
      setButtonStyle(this.buttonAllNotifications, false);
      setButtonStyle(this.buttonCustomNotifications, false);
      setButtonStyle(this.buttonNoNotifications, true);
      cbPushNotifications.setChecked(false);
      hideLiveNotifications();
      pushNotificationEnabled = false;
    }

    // The live box always reflects the stored preference, even while it is hidden.
    cbPushLive.setChecked(isLiveNotificationsSelected(getContext()));

    setPushNotificationCheckboxClickListener();
    setLiveNotificationCheckboxClickListener();
  }

  // Shows the live row only when the build flag allows it; otherwise the row keeps its current
  // visibility.
  private void showLiveNotifications() {
    if (getResources().getBoolean(R.bool.push_notifications_custom_live_enabled)) {
      cbPushLive.setVisibility(View.VISIBLE);
      textPushLiveDescription.setVisibility(View.VISIBLE);
    }
  }

  private void hideLiveNotifications() {
    cbPushLive.setVisibility(View.GONE);
    textPushLiveDescription.setVisibility(View.GONE);
  }

  // Keeps the left compound drawable and replaces the right one with a check icon when active or
  // an empty icon otherwise, tinting the background to match.
  private void setButtonStyle(AppCompatButton button, boolean active) {
    Drawable[] drawables = button.getCompoundDrawables();
    Drawable drawable;

    if (active) {
      ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(getActivity(), R.color.settingsButtonActive));
      drawable = AppCompatResources.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_check_color_24dp);
    } else {
      ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(getActivity(), R.color.settingsButton));
      drawable = AppCompatResources.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_empty_24dp);
    }

    button.setCompoundDrawablesWithIntrinsicBounds(drawables[0], null, drawable, null);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Any checkStatus value of 1 or more counts as enabled; the controls are then redrawn from
    // this status and the stored flags.
    this.pushNotificationEnabled = this.fcm.checkStatus() >= 1;
    drawCurrentNotificationState();
  }
  //endregion

  //region languages
  public void initLanguages(View view) {
    // The language resource is a comma-separated list of codes, and the picker appears only with
    // more than one: "en,de" gives two radio buttons, while "en" shows nothing.
    final RadioGroup rg = view.findViewById(R.id.settingsLanguageChoices);

    String[] langCodes = getResources().getString(R.string.language).split(",");
    if (langCodes.length > 1) {
      LinearLayout layLanguageChoices = view.findViewById(R.id.settingsLanguage);
      layLanguageChoices.setVisibility(View.VISIBLE);

      LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

      String currentLocale = App.getLocale();

      // The button whose code equals App.getLocale starts checked; clicking any button, including
      // the checked one, calls setLocale and so restarts the app.
      for (final String locale : langCodes) {
        RadioButton rb = new RadioButton(getActivity());
        rb.setText(App.getLocaleName(getContext(), locale));
        rb.setTextColor(getResources().getColor(R.color.settingsTextPrimary));
        // setButtonTintList exists only from API 21, so older devices keep the default tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          rb.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.settingsButtonTint)));
        }

        if (locale.equals(currentLocale)) {
          rb.toggle();
        }
        rb.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            setLocale(locale);
          }
        });
        rg.addView(rb, rparams);
      }
    }
  }

  // Clears the storefront menu cache and stores the new locale before the restart is scheduled.
  public void setLocale(String localeCode) {
    FragStorefrontTabs.deleteMenuCache(getContext());
    App.setLocale(localeCode);
    // restart the app shortly after the locale change
    // The app restarts after 100 ms. getActivity() is read when the runnable runs, not when it is
    // posted.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        ((App) getActivity().getApplication()).restartApp();
      }
    }, 100);
  }
  //endregion

  public void onButtonPressed(Uri uri) {
    if (mListener != null) {
      mListener.onSettingsInteraction(uri);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A host that does not implement the interface fails at attach time with a message naming the
    // activity.
    try {
      mListener = (OnFragmentInteractionListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
        + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  // Callback the host activity implements; onButtonPressed forwards a Uri to it while attached.
  public interface OnFragmentInteractionListener {
    void onSettingsInteraction(Uri uri);
  }

}
