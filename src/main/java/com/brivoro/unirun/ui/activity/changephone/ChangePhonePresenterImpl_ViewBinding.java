/*
 * Connects a ChangePhonePresenterImpl to views found under a root view. It attaches debounced
 * click listeners to the verification-code and submit views when they exist, and text watchers to
 * the new-phone and code fields. It also copies two drawables and several strings from resources
 * into fields of the target. Each listener and view is kept in a field, so unbind can detach
 * exactly what was attached. unbind may run only once.
 */
package com.brivoro.unirun.ui.activity.changephone;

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

public final class ChangePhonePresenterImpl_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private ChangePhonePresenterImpl target;

  private View sendSmsView;

  private View submitView;

  private TextWatcher textChangedWatcher;
  private View textChangedView;

  private TextWatcher registCodeWatcher;
  private View registCodeView;

  private TextWatcher registCodeInputWatcher;
  private View registCodeInputView;

  public ChangePhonePresenterImpl_ViewBinding(final ChangePhonePresenterImpl target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.tv_get_verification_code);
    // This view is optional: if it is missing, no listener is set and sendSmsView stays null,
    // which unbind checks for.
    if (view != null) {
      sendSmsView = view;
      // The debouncing listener ignores further clicks until it re-enables itself, so a rapid
      // double tap calls onSendSms only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onSendSms();
        }
      });
    }
    view = source.findViewById(R.id.a_change_phone_submit_btn);
    if (view != null) {
      submitView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onSubmit();
        }
      });
    }
    // findRequiredView throws if the id is missing; the text given names the bound method in that
    // error message.
    view = Utils.findRequiredView(source, R.id.et_new_phone, "method 'onTextChanged'");
    textChangedView = view;
    // Only afterTextChanged forwards to the target, passing the field's current Editable; the
    // other two callbacks do nothing.
    textChangedWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onTextChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(textChangedWatcher);
    view = Utils.findRequiredView(source, R.id.et_valiCode, "method 'onRegistCodeChanged'");
    registCodeView = view;
    registCodeWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onRegistCodeChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(registCodeWatcher);
    // This watcher is on the phone field too; it calls onRegistCodeChanged like the code field, so
    // the handler cannot tell the two views apart by method.
    view = Utils.findRequiredView(source, R.id.et_new_phone, "method 'onRegistCodeChanged'");
    // This is the same phone field held in textChangedView, so an edit there fires two watchers:
    // onTextChanged first, then onRegistCodeChanged, in the order they were added.
    registCodeInputView = view;
    registCodeInputWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onRegistCodeChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(registCodeInputWatcher);

    // Resources come from the root view's context, so they follow that context's configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    // The values are assigned straight to target fields, so those fields must be reachable from
    // this package.
    target.grayCornersDrawable = ContextCompat.getDrawable(context, R.drawable.drawable_corners_gray_5);
    target.oragneCornersDrawable = ContextCompat.getDrawable(context, R.drawable.drawable_corners_orange_5);
    target.sendValideStr = res.getString(R.string.register_get_verify_code);
    target.alertValiCodeEmpty = res.getString(R.string.alert_valicode);
    target.alertPhoneEmpty = res.getString(R.string.alert_phone_empty);
    target.alertPhoneRight = res.getString(R.string.alert_phone_right);
    target.successActTitle = res.getString(R.string.title_activity_change_phone);
    target.successTitle = res.getString(R.string.change_title);
    target.successContent = res.getString(R.string.success_content_changedphone);
  }

  @Override
  public void unbind() {
    ChangePhonePresenterImpl target = this.target;
    // A second call to unbind reaches this line and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Null checks are needed because the two click views may never have been found.
    if (sendSmsView != null) {
      sendSmsView.setOnClickListener(null);
      sendSmsView = null;
    }
    if (submitView != null) {
      submitView.setOnClickListener(null);
      submitView = null;
    }
    ((TextView) textChangedView).removeTextChangedListener(textChangedWatcher);
    textChangedWatcher = null;
    textChangedView = null;
    ((TextView) registCodeView).removeTextChangedListener(registCodeWatcher);
    registCodeWatcher = null;
    registCodeView = null;
    ((TextView) registCodeInputView).removeTextChangedListener(registCodeInputWatcher);
    // The line above removes the second watcher from the same phone field that textChangedView
    // refers to; removal is by watcher instance, so each of that field's two watchers is detached
    // separately.
    registCodeInputWatcher = null;
    registCodeInputView = null;
  }
}
