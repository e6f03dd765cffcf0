/*
 * Connects a CampusRunFragment to its run icon and three string resources. Debounced clicks on the
 * icon call target.onClick(). The strings are read once, from the source view's context, while the
 * binding is built. unbind() clears the target and removes the listener, and throws if it is
 * called again.
 */
package com.brivoro.unirun.ui.fragment.campusrun;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivoro.unirun.R;

public final class CampusRunFragment_ViewBinding implements Unbinder {
    private CampusRunFragment target;

    private View view7f0900ff;

    public CampusRunFragment_ViewBinding(final CampusRunFragment target, View source) {
        this.target = target;

        View view;
        // The view is kept in a field so that unbind() can later detach its listener.
        view = Utils.findRequiredView(source, R.id.iv_run, "method 'onClick'");
        view7f0900ff = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();
        // The strings are copied at bind time, so a later configuration change does not refresh
        // these fields.
        target.compusRunCount = res.getString(R.string.campus_run_count);
        target.compusRunCountStandard = res.getString(R.string.campus_run_count_standard);
        target.runVerifyTime = res.getString(R.string.campus_run_verify_time);
    }

    @Override
    public void unbind() {
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        view7f0900ff.setOnClickListener(null);
        view7f0900ff = null;
    }
}
