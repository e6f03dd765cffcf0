/*
 * Connects a UserInfoPresenterImpl to its views and resources. The constructor finds the back
 * button under the source view and sends its debounced clicks to target.onClick(). It then copies
 * five string resources into the target's fields. unbind() drops the target and detaches the click
 * listener. Call unbind() only once.
 */
package com.brivoro.unirun.ui.activity.userinfo;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivoro.unirun.R;

public final class UserInfoPresenterImpl_ViewBinding implements Unbinder {
    private UserInfoPresenterImpl target;

    private View view7f090116;

    public UserInfoPresenterImpl_ViewBinding(final UserInfoPresenterImpl target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if no view with this id exists under source. The description
        // string is used in that error message.
        view = Utils.findRequiredView(source, R.id.ibtn_back, "method 'onClick'");
        view7f090116 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();
        target.km =  res.getString(R.string.user_info_km);
        target.runCount = res.getString(R.string.user_info_run_count);
        target.timelimit = res.getString(R.string.user_info_time_limit);
        target.verify = res.getString(R.string.user_info_run_vocal_verify);
        target.distance = res.getString(R.string.user_info_distance);
    }

    @Override
    public void unbind() {
        // A null target marks a binding that was already cleared, so a second unbind() fails here.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        view7f090116.setOnClickListener(null);
        view7f090116 = null;
    }
}
