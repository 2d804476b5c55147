/*
 * Pages storefront sections as tabs, one FragSectionTab per section, each given the section's
 * title, category ID, type, URL and CSS as arguments. setItems builds all fragments up front, and
 * the pager asks for them by position through getItem. After setItems, items and fragments have
 * the same order and length.
 */
package io.valralor.android.dev.storefront;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.appworks.android.tv1.R;
import io.valralor.android.dev.models.moments.Section;
import io.valralor.android.dev.section.FragSectionTab;

import java.util.ArrayList;
import java.util.List;

public class AdapterStorefrontTabs extends FragmentStatePagerAdapter {
    private static final String TAG = "AdapterStorefrontTabs";
    private ArrayList<Section> items;
    private List<Fragment> fragments;

    public AdapterStorefrontTabs(FragmentManager fm) {
        super(fm);

        items = new ArrayList<Section>();
        fragments = new ArrayList<Fragment>();
    }

    /**
     * Keeps the passed list itself rather than a copy; the old fragments are dropped and rebuilt.
     */
    public void setItems(ArrayList<Section> sections) {
        items = sections;

        fragments.clear();

        for(Section section : items) {
            FragSectionTab fragment = new FragSectionTab();

            Bundle args = new Bundle();

            args.putString("title", section.title);
            args.putString("id", section.categoryId);
            args.putString("type", section.type);
            args.putString("url", section.url);
            args.putString("css", section.css);
            fragment.setArguments(args);

            fragments.add(fragment);

            // The first section's fragment is told it is selected as soon as it is built.
            int index = items.indexOf(section);

            if(index == 0) {
                fragment.onSelected();
            }
        }

        // Tells the pager that the page count and the fragments have changed.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        if(fragments == null) return 0;
        else return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }

    /**
     * Inflated with no parent, so the layout params of the root in tab_title are not applied; the
     * caller attaches the returned view.
     */
    public View getTabView(int position, Context context) {
        @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.tab_title, null);
        TextView tv = v.findViewById(R.id.tab_title_text);
        tv.setText(getPageTitle(position));
        return v;
    }

    /**
     * True once setItems has supplied at least one section.
     */
    public boolean hasItems() {
        return !items.isEmpty();
    }
}
