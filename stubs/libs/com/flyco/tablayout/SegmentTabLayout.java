// Stand-in for FlycoTabLayout: a segmented bar of title tabs; the selected segment is filled.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class SegmentTabLayout extends TabStrip {
    private String[] mTitles = new String[0];

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty array leaves the bar blank here; FlycoTabLayout throws IllegalStateException
     * instead.
     */
    public void setTabData(String[] titles) {
        mTitles = titles;
        setTitles(titles.length);
    }

    @Override
    void showTab(TextView tab, int position, boolean selected) {
        tab.setText(mTitles[position]);
        tab.setTextColor(selected ? Color.WHITE : SELECTED);
        tab.setBackgroundColor(selected ? SELECTED : Color.TRANSPARENT);
    }
}
