/*
 * Wires LoginPresenterImpl to its login layout when constructed and undoes the wiring in unbind.
 * Four clickable views share one debounced handler, onClickListener, which must tell them apart by
 * the view passed in. Each of the two text fields carries two watchers, one calling onTextChanged
 * and one onChanged, both fired after every edit. Four alert and hint strings are read once from
 * resources into the presenter's fields. unbind may be called only once and releases every view
 * and watcher kept here.
 */
package com.brivoro.unirun.ui.activity.login;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivoro.unirun.R;

/**
 * Connects the login layout to LoginPresenterImpl: the four clickable views go to onClickListener,
 * the two fields to the alert watchers, and the alert strings are copied in.
 */
public final class LoginPresenterImpl_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind and used there as the marker that bindings are already cleared.
   */
  private LoginPresenterImpl target;

  private View chooseSchoolView;

  private View loginView;

  private View forgetPasswordView;

  private View registerView;

  /**
   * Views and watchers are kept as pairs because a watcher can only be removed with the same
   * instance that was added.
   */
  private View accountView;

  private TextWatcher accountViewWatcher;

  private View passwordView;

  private TextWatcher passwordViewWatcher;

  private View accountChangedView;

  private TextWatcher accountChangedViewWatcher;

  private View passwordChangedView;

  private TextWatcher passwordChangedViewWatcher;

  public LoginPresenterImpl_ViewBinding(final LoginPresenterImpl target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, quoting the method name in its message, so a
    // layout without any of these views fails right here.
    view = Utils.findRequiredView(source, R.id.tv_choolse_school, "method 'onClickListener'");
    chooseSchoolView = view;
    // The debounced listener drops a repeated tap that arrives before the first has been handled,
    // so one tap on login sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "method 'onClickListener'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_password, "method 'onClickListener'");
    forgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "method 'onClickListener'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    // Typing shows the alert line again (choosing a school hides it) and clears the old message.
    view = Utils.findRequiredView(source, R.id.et_loginAccount, "method 'onTextChanged'");
    accountView = view;
    // Only afterTextChanged forwards the edit; the other two callbacks are empty, so the presenter
    // sees the final text once per change.
    accountViewWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(accountViewWatcher);
    view = Utils.findRequiredView(source, R.id.et_password, "method 'onTextChanged'");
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
        target.onTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(passwordViewWatcher);
    // The account field is looked up again and gets a second watcher; the earlier watcher stays,
    // so both the onTextChanged and onChanged calls run on each edit.
    view = Utils.findRequiredView(source, R.id.et_loginAccount, "method 'onChanged'");
    accountChangedView = view;
    accountChangedViewWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(accountChangedViewWatcher);
    // Same for the password field: a second watcher, calling onChanged.
    view = Utils.findRequiredView(source, R.id.et_password, "method 'onChanged'");
    passwordChangedView = view;
    passwordChangedViewWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(passwordChangedViewWatcher);

    // Copied once at bind time, so the presenter holds plain Strings and needs no context to show
    // these alerts.
    Resources res = source.getContext().getResources();
    target.schoolEmpty = res.getString(R.string.alert_choose_school);
    target.hintChooseSchool = res.getString(R.string.hint_choose_school);
    target.accountEmpty = res.getString(R.string.alert_null_account);
    target.pwdEmpty = res.getString(R.string.alert_null_pwd);
  }

  @Override
  public void unbind() {
    // A second call throws instead of failing later on the null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listeners stops the views from calling back into a presenter that is no longer
    // bound.
    chooseSchoolView.setOnClickListener(null);
    chooseSchoolView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    forgetPasswordView.setOnClickListener(null);
    forgetPasswordView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    ((TextView) accountView).removeTextChangedListener(accountViewWatcher);
    accountViewWatcher = null;
    accountView = null;
    ((TextView) passwordView).removeTextChangedListener(passwordViewWatcher);
    passwordViewWatcher = null;
    passwordView = null;
    ((TextView) accountChangedView).removeTextChangedListener(accountChangedViewWatcher);
    accountChangedViewWatcher = null;
    accountChangedView = null;
    ((TextView) passwordChangedView).removeTextChangedListener(passwordChangedViewWatcher);
    passwordChangedViewWatcher = null;
    passwordChangedView = null;
  }
}
