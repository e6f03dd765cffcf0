/*
 * Binds btn_hold to a VocalVerifyPresenterImpl; unbind() may run once and removes the touch
 * listener again.
 */
package com.brivoro.unirun.ui.activity.vocalverify;

import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivoro.unirun.R;

/**
 * Sends the touches of the hold-to-speak button to VocalVerifyPresenterImpl.onTouch.
 */
public final class VocalVerifyPresenterImpl_ViewBinding implements Unbinder {
  private VocalVerifyPresenterImpl target;

  private View view7f090198;

  public VocalVerifyPresenterImpl_ViewBinding(final VocalVerifyPresenterImpl target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_hold, "method 'onTouch'");
    view7f090198 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The presenter's result goes back to Android: true consumes the event and skips the
        // button's own onTouchEvent, while false lets it run.
        return target.onTouch(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f090198.setOnTouchListener(null);
    view7f090198 = null;
  }
}
