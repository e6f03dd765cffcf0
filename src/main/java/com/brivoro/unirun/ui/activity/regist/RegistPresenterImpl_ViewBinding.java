/*
 * Wires the registration screen's views to a RegistPresenterImpl and preloads the presenter's
 * drawable and string fields. The constructor looks up each view under the given root and attaches
 * a listener that forwards to a presenter method. It keeps each view, and each text field's
 * watcher, in fields of this object. unbind() then detaches exactly those listener instances and
 * clears the references. unbind() may run only once after construction; a second call throws.
 */
package com.brivoro.unirun.ui.activity.regist;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivoro.unirun.R;

/**
 * Connects the register layout to RegistPresenterImpl: submit (optional), send code, school choice
 * and the show-password box, the field watchers, plus its strings and drawables.
 */
public final class RegistPresenterImpl_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which uses it as its already-unbound flag.
   */
  private RegistPresenterImpl target;

  /**
   * Stays null when the layout has no tv_submit, so unbind() has to check it before detaching.
   */
  private View submitView;

  private View showPasswordView;

  private View sendCodeView;

  private View chooseSchoolView;

  private View phoneView;

  /**
   * Each watcher is kept so unbind() can remove that same instance; a freshly made watcher would
   * not match the one attached.
   */
  private TextWatcher phoneViewWatcher;

  private View registCodeView;

  private TextWatcher registCodeViewWatcher;

  private View nameView;

  private TextWatcher nameViewWatcher;

  private View valiCodeView;

  private TextWatcher valiCodeViewWatcher;

  private View passwordView;

  private TextWatcher passwordViewWatcher;

  /**
   * Each findRequiredView call throws an IllegalStateException that quotes its description string
   * when the id is absent under source. Every id here except tv_submit must therefore exist in the
   * inflated layout.
   */
  public RegistPresenterImpl_ViewBinding(final RegistPresenterImpl target, View source) {
    this.target = target;

    View view;
    // The optional lookup returns null instead of throwing, so a layout without the submit button
    // still binds.
    view = Utils.findOptionalViewAsType(source, R.id.tv_submit, "method 'onSubmitClick'", View.class);
    if (view != null) {
      submitView = view;
      // Butter Knife's debouncing listener ignores a click that arrives before the previous
      // debounced click's re-enable has run on the main thread, so a quick double tap reaches
      // onSubmitClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSubmitClick();
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.ckb_show_password, "method 'onChecked'");
    // The cast requires ckb_show_password to be a CompoundButton such as a CheckBox; any other
    // view type fails here with ClassCastException.
    showPasswordView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Passes the new checked state, so the presenter gets true after the box is ticked and
        // false after it is cleared.
        target.onChecked(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_get_verification_code, "method 'onSendCode'");
    sendCodeView = view;
    // Debounced the same way, so a double tap reaches onSendCode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_choolse_school, "method 'chooseUnischool'");
    chooseSchoolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseUnischool();
      }
    });
    // The phone goes to onTextChanged; the other fields share onRegistCodeChanged.
    view = Utils.findRequiredView(source, R.id.et_phone, "method 'onTextChanged'");
    phoneView = view;
    // Only afterTextChanged forwards. It receives the whole Editable after each change, so the
    // presenter sees the full current text rather than the changed range.
    phoneViewWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(phoneViewWatcher);
    view = Utils.findRequiredView(source, R.id.et_registerCode, "method 'onRegistCodeChanged'");
    registCodeView = view;
    registCodeViewWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onRegistCodeChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(registCodeViewWatcher);
    view = Utils.findRequiredView(source, R.id.et_name, "method 'onRegistCodeChanged'");
    nameView = view;
    nameViewWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onRegistCodeChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(nameViewWatcher);
    view = Utils.findRequiredView(source, R.id.et_valiCode, "method 'onRegistCodeChanged'");
    valiCodeView = view;
    valiCodeViewWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onRegistCodeChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(valiCodeViewWatcher);
    view = Utils.findRequiredView(source, R.id.et_password, "method 'onRegistCodeChanged'");
    passwordView = view;
    passwordViewWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onRegistCodeChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(passwordViewWatcher);

    // Resources come from the root view's context, so the strings and drawables follow that
    // context's configuration, such as its locale.
    Context context = source.getContext();
    Resources res = context.getResources();
    // Each value is read once here and written straight into a presenter field; unbind() does not
    // clear these fields.
    target.grayCornersDrawable = ContextCompat.getDrawable(context, R.drawable.drawable_corners_gray_5);
    target.oragneCornersDrawable = ContextCompat.getDrawable(context, R.drawable.drawable_corners_orange_5);
    target.alertPassWordEmpty = res.getString(R.string.alert_password_empty);
    target.alertValicode = res.getString(R.string.alert_valicode);
    target.alertName = res.getString(R.string.alert_name_empty);
    target.alertRegistCode = res.getString(R.string.alert_regist_code);
    target.alertPhoneEmpty = res.getString(R.string.alert_phone_empty);
    target.alertPhoneRight = res.getString(R.string.alert_phone_right);
    target.enterUniSchool = res.getString(R.string.register_enter_unischool);
    target.sendValideStr = res.getString(R.string.register_get_verify_code);
  }

  @Override
  public void unbind() {
    // A second unbind() finds target already null and throws IllegalStateException instead of
    // detaching twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The anonymous listeners captured the constructor's target parameter, not this field.
    // Clearing the field alone would not stop calls into the presenter; the removals below do.
    target = null;

    // Mirrors the optional lookup and is skipped when the layout had no tv_submit.
    if (submitView != null) {
      submitView.setOnClickListener(null);
      submitView = null;
    }
    ((CompoundButton) showPasswordView).setOnCheckedChangeListener(null);
    showPasswordView = null;
    sendCodeView.setOnClickListener(null);
    sendCodeView = null;
    chooseSchoolView.setOnClickListener(null);
    chooseSchoolView = null;
    ((TextView) phoneView).removeTextChangedListener(phoneViewWatcher);
    // The watcher reference is dropped only after removal, because removal needs that same
    // instance.
    phoneViewWatcher = null;
    phoneView = null;
    ((TextView) registCodeView).removeTextChangedListener(registCodeViewWatcher);
    registCodeViewWatcher = null;
    registCodeView = null;
    ((TextView) nameView).removeTextChangedListener(nameViewWatcher);
    nameViewWatcher = null;
    nameView = null;
    ((TextView) valiCodeView).removeTextChangedListener(valiCodeViewWatcher);
    valiCodeViewWatcher = null;
    valiCodeView = null;
    ((TextView) passwordView).removeTextChangedListener(passwordViewWatcher);
    passwordViewWatcher = null;
    passwordView = null;
  }
}
