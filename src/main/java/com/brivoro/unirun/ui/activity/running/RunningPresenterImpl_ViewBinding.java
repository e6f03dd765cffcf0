/*
 * Binds three views of the running screen to a RunningPresenterImpl and fills its drawable and
 * string fields from resources. tv_confirm gets a click listener, while ll_stop_info and ll_stop
 * each get a long-click and a click listener, all forwarding to presenter methods. The view fields
 * serve as handles for unbind(), which may run once and removes every listener the constructor
 * set.
 */
package com.brivoro.unirun.ui.activity.running;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivoro.unirun.R;

/**
 * Binds the confirm and stop controls of the running screen to RunningPresenterImpl and loads its
 * strings and drawables.
 */
public final class RunningPresenterImpl_ViewBinding implements Unbinder {
  private RunningPresenterImpl target;

  /**
   * Holds tv_confirm so unbind() can detach its click listener.
   */
  private View view7f090133;

  /**
   * Holds ll_stop_info so unbind() can detach both of its listeners.
   */
  private View view7f09012f;

  /**
   * Holds ll_stop so unbind() can detach both of its listeners.
   */
  private View view7f090127;

  public RunningPresenterImpl_ViewBinding(final RunningPresenterImpl target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    view7f090133 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // tv_confirm calls the no-argument onClick, while the two stop views below pass the
        // clicked view, so these reach separate presenter overloads.
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_stop_info, "method 'onStopAtInfo' and method 'onClick'");
    view7f09012f = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The presenter's return value decides the rest of the touch. Returning true consumes the
        // long press, so the click listener below does not fire when the finger lifts; false lets
        // that click through.
        return target.onStopAtInfo(p0);
      }
    });
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_stop, "method 'onStop' and method 'onClick'");
    view7f090127 = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onStop(p0);
      }
    });
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    // Loaded once at bind time; unbind() leaves these presenter fields set.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.icSuccessDrawable = ContextCompat.getDrawable(context, R.drawable.ic_success);
    target.icFailDrawable = ContextCompat.getDrawable(context, R.drawable.ic_cry);
    target.runErrorVolid = res.getString(R.string.run_notification_verify);
    target.runErrorTime = res.getString(R.string.run_submit_error_time);
    target.runErrorDistance = res.getString(R.string.run_submit_error_distance);
    target.runErrorSlow = res.getString(R.string.running_error_slow);
    target.runErrorFast = res.getString(R.string.running_error_fast);
    target.runConfirm = res.getString(R.string.running_confirm);
    target.runningVerify = res.getString(R.string.running_verify);
    target.runRecordUnvalid = res.getString(R.string.run_record_unvalid);
    target.runRecordValid = res.getString(R.string.run_record_valid);
  }

  @Override
  public void unbind() {
    // A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // All three views were required lookups, so none of these fields can be null here.
    view7f090133.setOnClickListener(null);
    view7f090133 = null;
    view7f09012f.setOnLongClickListener(null);
    view7f09012f.setOnClickListener(null);
    view7f09012f = null;
    view7f090127.setOnLongClickListener(null);
    view7f090127.setOnClickListener(null);
    view7f090127 = null;
  }
}
