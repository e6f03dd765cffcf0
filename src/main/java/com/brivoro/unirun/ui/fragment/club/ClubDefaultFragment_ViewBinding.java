/*
 * Connects a ClubDefaultFragment's log text and group image to two handlers. Clicks on the log
 * text call jumpToLog(), and clicks on the image call showPopup(). Both listeners are debounced.
 * unbind() clears the target and both listeners, and a second call throws.
 */
package com.brivoro.unirun.ui.fragment.club;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivoro.unirun.R;

public final class ClubDefaultFragment_ViewBinding implements Unbinder {
    private ClubDefaultFragment target;

    private View view7f0902cb;

    private View view7f0900ba;

    public ClubDefaultFragment_ViewBinding(final ClubDefaultFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_log_clubdefault, "method 'jumpToLog'");
        view7f0902cb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.jumpToLog();
            }
        });
        // The local variable view is reused for this second lookup. Each found view still gets its
        // own field so that unbind() can reach it.
        view = Utils.findRequiredView(source, R.id.img_groupclubdefault, "method 'showPopup'");
        view7f0900ba = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showPopup();
            }
        });
    }

    @Override
    public void unbind() {
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Both listeners are cleared, in the order they were set, so neither view keeps a
        // reference to the fragment.
        view7f0902cb.setOnClickListener(null);
        view7f0902cb = null;
        view7f0900ba.setOnClickListener(null);
        view7f0900ba = null;
    }
}
