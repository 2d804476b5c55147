package io.valralor.android.dev.storefront;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.appworks.android.tv1.R;
import io.valralor.android.dev.models.moments.Section;
import io.valralor.android.dev.section.FragSectionTab;
import io.valralor.android.dev.workers.Downloader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The storefront: one tab per menu section. The menu comes from the backend once and is then
 * read from its cache, until deleteMenuCache drops it.
 */
public class FragStorefrontTabs extends Fragment {
    private static final String TAG = "FragStorefrontTabs";
    private static final String PREF_MENU_CACHE = "menu_cache";

    private AdapterStorefrontTabs adapter;

    public static void deleteMenuCache(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PREF_MENU_CACHE).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AdapterStorefrontTabs(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_storefront_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager pager = view.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((FragSectionTab) adapter.getItem(position)).onSelected();
            }
        });

        if (!adapter.hasItems()) {
            loadMenu();
        }
    }

    private void loadMenu() {
        final Context context = getActivity();
        String cached = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_MENU_CACHE, null);
        if (cached != null) {
            showSections(cached);
            return;
        }

        Downloader.getInstance(context).load(context, "menu",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (showSections(response)) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_MENU_CACHE, response).apply();
                        }
                    }
                });
    }

    private boolean showSections(String json) {
        try {
            Section[] sections = new Gson().fromJson(json, Section[].class);
            if (isAdded()) {
                adapter.setItems(new ArrayList<Section>(Arrays.asList(sections)));
            }
            return true;
        } catch (JsonParseException e) {
            Log.e(TAG, "menu not readable: " + e.getMessage());
            return false;
        }
    }
}
