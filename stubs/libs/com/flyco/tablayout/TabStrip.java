// Stand-in for FlycoTabLayout: the row of tabs shared by CommonTabLayout and SegmentTabLayout.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public abstract class TabStrip extends LinearLayout {
    /**
     * Colours are fixed here, and the tl_ colour attributes that FlycoTabLayout reads from XML are
     * ignored.
     */
    static final int SELECTED = Color.parseColor("#F57C00");
    static final int UNSELECTED = Color.parseColor("#666666");
    private OnTabSelectListener mListener;
    private int mCurrentTab;

    TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Replaces the tabs with one TextView per title; a tap selects it and calls the listener. */
    void setTitles(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> {
                if (position == mCurrentTab) {
                    if (mListener != null) mListener.onTabReselect(position);
                    return;
                }
                setCurrentTab(position);
                if (mListener != null) mListener.onTabSelect(position);
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        mCurrentTab = Math.min(mCurrentTab, Math.max(count - 1, 0));
        updateTabs();
    }

    abstract void showTab(TextView tab, int position, boolean selected);

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) showTab((TextView) getChildAt(i), i, i == mCurrentTab);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        updateTabs();
    }
}
