/*
 * Attaches click handling to up to two views of a CampusRunPresenterImpl's layout and fills three
 * of its string fields from resources. Both views call the same onClick, so the presenter tells
 * them apart by the view it receives. A view missing from the layout is skipped rather than
 * treated as an error, and unbind then has nothing to clear for it.
 */
package com.brivoro.unirun.ui.activity.campusrun;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.brivoro.unirun.R;

/**
 * Binds the optional run and progress controls to CampusRunPresenterImpl.onClick and loads its
 * three strings.
 */
public final class CampusRunPresenterImpl_ViewBinding implements Unbinder {
  private CampusRunPresenterImpl target;

  private View view7f0900db;

  private View view7f090021;

  public CampusRunPresenterImpl_ViewBinding(final CampusRunPresenterImpl target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.iv_run);
    // findViewById returns null when the layout lacks the view, so the field stays null and no
    // listener is set.
    if (view != null) {
      view7f0900db = view;
      // Debouncing drops a repeated click that arrives before the first one has been handled.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.progress_circular);
    if (view != null) {
      view7f090021 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    Context context = source.getContext();
    Resources res = context.getResources();
    // The strings are copied once at bind time into plain fields of the target.
    target.compusRunCount = res.getString(R.string.campus_run_count);
    target.compusRunCountStandard = res.getString(R.string.campus_run_count_standard);
    target.runVerifyTime = res.getString(R.string.campus_run_verify_time);
  }

  @Override
  public void unbind() {
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    if (view7f0900db != null) {
      view7f0900db.setOnClickListener(null);
      view7f0900db = null;
    }
    if (view7f090021 != null) {
      view7f090021.setOnClickListener(null);
      view7f090021 = null;
    }
  }
}
