/*
 * Connects a ClubFragment's "my club" icon so that debounced clicks call onMyClubClick(). unbind()
 * clears the target and removes that one listener, and throws once the bindings are gone.
 */
package com.brivoro.unirun.ui.fragment.club;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivoro.unirun.R;

public final class ClubFragment_ViewBinding implements Unbinder {
    private ClubFragment target;

    private View view7f090251;

    public ClubFragment_ViewBinding(final ClubFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_my_club, "method 'onMyClubClick'");
        view7f090251 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMyClubClick();
            }
        });
    }

    @Override
    public void unbind() {
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removing the listener breaks the reference the view's anonymous listener holds to the
        // fragment.
        view7f090251.setOnClickListener(null);
        view7f090251 = null;
    }
}
