/*
 * Binds a SignUpClubDialog's six views into its fields and connects three clickable views to its
 * handlers. The submit button calls onSubmit(). The close button and the cancel text both call
 * onClose(). unbind() nulls every bound field and listener, and throws on a repeated call.
 */
package com.brivoro.unirun.ui.fragment.home;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivoro.unirun.R;

public final class SignUpClubDialog_ViewBinding implements Unbinder {
    private SignUpClubDialog target;

    private View view7f09032d;

    private View view7f09003f;

    private View view7f090262;

    /**
     * Binds against the dialog window's decor view, which is the root of the whole dialog view
     * tree.
     */
    public SignUpClubDialog_ViewBinding(SignUpClubDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * The target is final so that the anonymous listeners below can capture it.
     */
    public SignUpClubDialog_ViewBinding(final SignUpClubDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the view is missing or cannot be cast to the given
        // class. A wrong layout fails here at bind time, not later at use.
        target.mClubNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_clubName, "field 'mClubNameTextView'", TextView.class);
        target.chooseActivity = Utils.findRequiredViewAsType(source, R.id.fl_choose_activity, "field 'chooseActivity'", FrameLayout.class);
        // This field is the ViewStub itself, not the view it inflates into. Code that inflates it
        // must read the inflated view from the stub.
        target.mSignResult = Utils.findRequiredViewAsType(source, R.id.vs_sigin_result, "field 'mSignResult'", ViewStub.class);
        target.mdate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mdate'", TextView.class);
        target.mtime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mtime'", TextView.class);
        target.mClubNumber = Utils.findRequiredViewAsType(source, R.id.tv_club_number, "field 'mClubNumber'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_submit, "method 'onSubmit'");
        view7f09032d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSubmit();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
        view7f09003f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
        // Two different views lead to onClose(), so closing behaves the same from either control.
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClose'");
        view7f090262 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is held in a local so its fields can still be nulled after this.target is
        // cleared.
        SignUpClubDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the view fields stops the dialog from keeping its old views after unbind.
        target.mClubNameTextView = null;
        target.chooseActivity = null;
        target.mSignResult = null;
        target.mdate = null;
        target.mtime = null;
        target.mClubNumber = null;

        view7f09032d.setOnClickListener(null);
        view7f09032d = null;
        view7f09003f.setOnClickListener(null);
        view7f09003f = null;
        view7f090262.setOnClickListener(null);
        view7f090262 = null;
    }
}
