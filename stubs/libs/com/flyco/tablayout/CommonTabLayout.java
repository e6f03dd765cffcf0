// Stand-in for FlycoTabLayout: tabs with a title over an icon that follows the selection.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

public class CommonTabLayout extends TabStrip {
    private ArrayList<CustomTabEntity> mTabs = new ArrayList<>();

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty list leaves the strip blank here, unlike FlycoTabLayout, which throws
     * IllegalStateException.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        mTabs = tabEntities;
        setTitles(tabEntities.size());
    }

    @Override
    void showTab(TextView tab, int position, boolean selected) {
        CustomTabEntity entity = mTabs.get(position);
        tab.setText(entity.getTabTitle());
        tab.setTextColor(selected ? SELECTED : UNSELECTED);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon(), 0, 0);
    }
}
