package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Replacement for the FlycoTabLayout library's SlidingScaleTabLayout, which no registry serves:
 * one tab a pager page, titled by the page; a click selects the page and the selected tab is
 * scaled up and dark.
 */
public class SlidingScaleTabLayout extends LinearLayout {
    private static final float SELECTED_SCALE = 1.2f;

    /**
     * Only LinearLayout reads attrs here, so the library's own tab attributes, such as its text
     * sizes and colours, are ignored, and the 1.2 scale and black and grey colours stay fixed.
     */
    public SlidingScaleTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setScaleX(selected ? SELECTED_SCALE : 1f);
            tab.setScaleY(selected ? SELECTED_SCALE : 1f);
            tab.setSelected(selected);
            tab.setTextColor(selected ? Color.BLACK : Color.GRAY);
        }
    }
}
