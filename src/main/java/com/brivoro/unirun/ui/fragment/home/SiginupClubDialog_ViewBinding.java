/*
 * Binds a SiginupClubDialog's views. Four required views are written straight into the dialog's
 * fields, and ib_close gets a click listener forwarding to onClose. The one-argument constructor
 * searches the dialog window's decor view, so the dialog's content must be in place before
 * binding. unbind() clears the four fields and the listener, and throws if called twice.
 */
package com.brivoro.unirun.ui.fragment.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivoro.unirun.R;

public final class SiginupClubDialog_ViewBinding implements Unbinder {
    private SiginupClubDialog target;

    private View viewIbClose;

    public SiginupClubDialog_ViewBinding(SiginupClubDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public SiginupClubDialog_ViewBinding(final SiginupClubDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws IllegalStateException when the id is missing or the found view is not
        // of the given class.
        target.mClubNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_club_name, "field 'mClubNameTextView'", TextView.class);
        target.mClubRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_club, "field 'mClubRecyclerView'", RecyclerView.class);
        target.chooseActivity = Utils.findRequiredViewAsType(source, R.id.fl_choose_activity, "field 'chooseActivity'", FrameLayout.class);
        target.mSiginResult = Utils.findRequiredViewAsType(source, R.id.vs_sigin_result, "field 'mSiginResult'", ViewStub.class);
        view = Utils.findRequiredView(source, R.id.ib_close, "method 'onClose'");
        viewIbClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
    }

    @Override
    public void unbind() {
        // The field is read into a local before it is cleared, so the dialog's view fields can
        // still be nulled below.
        SiginupClubDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, dialog code that reads these fields gets null.
        target.mClubNameTextView = null;
        target.mClubRecyclerView = null;
        target.chooseActivity = null;
        target.mSiginResult = null;

        viewIbClose.setOnClickListener(null);
        viewIbClose = null;
    }
}
