/*
 * Restyles a ViewPager tab strip once, when it is attached to a window. It sets a white indicator
 * and upper-case titles in the tab text color, and gives the child at index 1 a tab background and
 * the selected text color.
 */
package io.valralor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerTabStrip;

import io.appworks.android.tv1.R;

public class CustomPagerTabStrip extends PagerTabStrip {

    public CustomPagerTabStrip(Context context) {
        super(context);
    }

    public CustomPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setTabIndicatorColorResource(android.R.color.white);

        // Every child is cast to TextView, so the strip must hold only TextViews. Index 1 is the
        // current-page title among PagerTitleStrip's previous, current and next labels.
        for (int i = 0; i < getChildCount(); i++) {

            getChildAt(i).setBackgroundResource(i == 1 ? R.drawable.tab_item_background : android.R.color.transparent);


            TextView textView = (TextView) getChildAt(i);
            textView.setAllCaps(true);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.tabTextColor));

        }

        TextView textViewSelected = (TextView) getChildAt(1);
        textViewSelected.setTextColor(ContextCompat.getColor(getContext(), R.color.tabSelectedTextColor));
    }

}
