/*
 * Loads two drawables and two strings from a Context into a HomePresenterImpl's fields. It binds
 * no views or listeners, so unbind has nothing to release and does nothing.
 */
package com.brivoro.unirun.ui.activity.home;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Unbinder;

import com.brivoro.unirun.R;

public final class HomePresenterImpl_ViewBinding implements Unbinder {
  @Deprecated
  public HomePresenterImpl_ViewBinding(HomePresenterImpl target, View source) {
    // Only the root's context is needed, so this constructor delegates to the Context one.
    this(target, source.getContext());
  }

  public HomePresenterImpl_ViewBinding(HomePresenterImpl target, Context context) {
    Resources res = context.getResources();
    target.icSuccessDrawable = ContextCompat.getDrawable(context, R.drawable.ic_success);
    target.icFailDrawable = ContextCompat.getDrawable(context, R.drawable.ic_cry);
    target.runRecordValid = res.getString(R.string.run_record_valid);
    target.runRecordUnvalid = res.getString(R.string.run_record_unvalid);
  }

  @Override
  public void unbind() {
  }
}
