/*
 * Binds two views to a VocalEnrollPresenterImpl. The constructor keeps each view in a field so
 * that unbind(), which may run only once, can detach the exact listener it attached.
 */
package com.brivoro.unirun.ui.activity.vocalenroll;

import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivoro.unirun.R;

/**
 * Connects the voiceprint enrolment layout to VocalEnrollPresenterImpl: iv_hold's touches go to
 * onTouch, iv_finish's clicks to onClick. unbind() removes both listeners.
 */
public final class VocalEnrollPresenterImpl_ViewBinding implements Unbinder {
  private VocalEnrollPresenterImpl target;

  private View viewIvHold;

  private View viewIvFinish;

  public VocalEnrollPresenterImpl_ViewBinding(final VocalEnrollPresenterImpl target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_hold, "method 'onTouch'");
    viewIvHold = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The presenter's result goes back to Android: true consumes the event so the view's own
        // onTouchEvent is skipped, and false lets it run.
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_finish, "method 'onClick'");
    viewIvFinish = view;
    // Debounced, so a second tap before the main thread re-enables clicks does not reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind() throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewIvHold.setOnTouchListener(null);
    viewIvHold = null;
    viewIvFinish.setOnClickListener(null);
    viewIvFinish = null;
  }
}
