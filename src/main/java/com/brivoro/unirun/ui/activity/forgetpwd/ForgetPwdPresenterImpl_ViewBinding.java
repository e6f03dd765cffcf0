/*
 * Connects a ForgetPwdPresenterImpl to its layout through ButterKnife. Two optional clickable
 * views forward to sendCodeClick and submitNewPassword, and four text watchers on three edit
 * fields forward to onTextChanged or onInputChanged. Two drawables and five strings are also
 * copied into target fields. Each view and watcher is held in a field so that unbind can remove
 * exactly what was attached. Construction must come first; unbind clears target and throws if it
 * runs again.
 */
package com.brivoro.unirun.ui.activity.forgetpwd;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivoro.unirun.R;

public final class ForgetPwdPresenterImpl_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private ForgetPwdPresenterImpl target;

  /**
   * Null when the code-request view is missing from the layout, so unbind checks it before
   * clearing.
   */
  private View view2131296947;

  private View view2131297069;

  private View view2131296848;

  private TextWatcher view2131296848TextWatcher;

  private View view2131296394;

  private TextWatcher view2131296394TextWatcher;

  private View view2131296397;

  private TextWatcher view2131296397TextWatcher;

  private View view2131296393;

  private TextWatcher view2131296393TextWatcher;

  public ForgetPwdPresenterImpl_ViewBinding(final ForgetPwdPresenterImpl target, View source) {
    this.target = target;

    View view;
    // Optional lookup: a layout without this id gets no click binding and raises no error.
    view = Utils.findOptionalViewAsType(source, R.id.tv_get_verification_code, "method 'sendCodeClick'", View.class);
    if (view != null) {
      view2131296947 = view;
      // The debounce keeps a fast double tap from calling sendCodeClick twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.sendCodeClick();
        }
      });
    }
    // The submit view follows the same optional pattern; its field view2131297069 stays null when
    // the id is missing.
    view = Utils.findOptionalViewAsType(source, R.id.tv_submit, "method 'submitNewPassword'", View.class);
    if (view != null) {
      view2131297069 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.submitNewPassword();
        }
      });
    }
    // et_password goes to onTextChanged. The phone, code and password fields all share onInputChanged,
    // which receives only the Editable.
    view = Utils.findRequiredView(source, R.id.et_password, "method 'onTextChanged'");
    // view2131296848 and view2131296393 both end up pointing at the et_password view, and each
    // holds its own watcher.
    view2131296848 = view;
    view2131296848TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view2131296848TextWatcher);
    // Required lookup: a missing et_phone aborts binding, and the TextView cast assumes that the
    // view is a TextView.
    view = Utils.findRequiredView(source, R.id.et_phone, "method 'onInputChanged'");
    view2131296394 = view;
    view2131296394TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onInputChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view2131296394TextWatcher);
    // The verification-code field is bound the same way and forwards to the same handler.
    view = Utils.findRequiredView(source, R.id.et_valiCode, "method 'onInputChanged'");
    view2131296397 = view;
    view2131296397TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onInputChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view2131296397TextWatcher);
    // This is the second watcher on et_password, so each edit there runs both onTextChanged and
    // onInputChanged.
    view = Utils.findRequiredView(source, R.id.et_password, "method 'onInputChanged'");
    view2131296393 = view;
    view2131296393TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onInputChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view2131296393TextWatcher);

    // Drawables and strings come from the root view's context and are resolved once, at bind time.
    Context context = source.getContext();
    Resources res = context.getResources();
    // ContextCompat.getDrawable loads the drawable consistently across API levels.
    target.grayCornersDrawable = ContextCompat.getDrawable(context, R.drawable.drawable_corners_gray_5);
    target.oragneCornersDrawable = ContextCompat.getDrawable(context, R.drawable.drawable_corners_orange_5);
    target.alertPhoneRight = res.getString(R.string.alert_phone_right);
    target.alertPhoneEmpty = res.getString(R.string.alert_phone_empty);
    target.sendValideStr = res.getString(R.string.register_get_verify_code);
    target.alertValicode = res.getString(R.string.alert_valicode);
    target.alertPassWordEmpty = res.getString(R.string.alert_password_empty);
  }

  @Override
  public void unbind() {
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Only the two click views can be null, so only they are checked; the text-field views are
    // non-null once the constructor has succeeded.
    if (view2131296947 != null) {
      view2131296947.setOnClickListener(null);
      view2131296947 = null;
    }
    if (view2131297069 != null) {
      view2131297069.setOnClickListener(null);
      view2131297069 = null;
    }
    ((TextView) view2131296848).removeTextChangedListener(view2131296848TextWatcher);
    view2131296848TextWatcher = null;
    view2131296848 = null;
    ((TextView) view2131296394).removeTextChangedListener(view2131296394TextWatcher);
    view2131296394TextWatcher = null;
    view2131296394 = null;
    ((TextView) view2131296397).removeTextChangedListener(view2131296397TextWatcher);
    view2131296397TextWatcher = null;
    view2131296397 = null;
    ((TextView) view2131296393).removeTextChangedListener(view2131296393TextWatcher);
    view2131296393TextWatcher = null;
    view2131296393 = null;
  }
}
