/*
 * Copies thirteen string resources from a Context into fields of an
 * InstitutionalScorePresenterImpl; no views or listeners are bound.
 */
package com.brivoro.unirun.ui.activity.institutionalscore;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.brivoro.unirun.R;

public final class InstitutionalScorePresenterImpl_ViewBinding implements Unbinder {
  @Deprecated
  public InstitutionalScorePresenterImpl_ViewBinding(InstitutionalScorePresenterImpl target,
      View source) {
    // Only the view's context is used, and this delegates so that both constructors fill the same
    // fields.
    this(target, source.getContext());
  }

  public InstitutionalScorePresenterImpl_ViewBinding(InstitutionalScorePresenterImpl target,
      Context context) {
    // Each string is resolved once here, so the target keeps the text of the configuration that
    // was active at bind time.
    Resources res = context.getResources();
    target.score = res.getString(R.string.institutional_score);
    target.kgm = res.getString(R.string.institutional_kgm);
    target.ml = res.getString(R.string.institutional_ml);
    target.cm = res.getString(R.string.institutional_cm);
    target.s = res.getString(R.string.institutional_s);
    target.count = res.getString(R.string.institutional_count);
    target.kg = res.getString(R.string.institutional_kg);
    target.none = res.getString(R.string.institutional_none);
    target.untested = res.getString(R.string.institutional_untested);
    target.thousand = res.getString(R.string.institutional_run_thousand);
    target.eightHundred = res.getString(R.string.institutional_run_eight_hundred);
    target.pullUps = res.getString(R.string.institutional_pull_ups);
    target.sitUp = res.getString(R.string.institutional_sit_up);
  }

  /**
   * Nothing is held, so unbind is empty and can be called repeatedly without harm.
   */
  @Override
  public void unbind() {
  }
}
