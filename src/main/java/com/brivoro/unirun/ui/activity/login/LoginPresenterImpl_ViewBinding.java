package com.brivoro.unirun.ui.activity.login;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivoro.unirun.R;

/**
 * Connects the login layout to LoginPresenterImpl: the four clickable views go to onClickListener,
 * and the alert strings are copied in.
 */
public final class LoginPresenterImpl_ViewBinding implements Unbinder {
  private LoginPresenterImpl target;

  private View chooseSchoolView;

  private View loginView;

  private View forgetPasswordView;

  private View registerView;

  public LoginPresenterImpl_ViewBinding(final LoginPresenterImpl target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_choolse_school, "method 'onClickListener'");
    chooseSchoolView = view;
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

    Resources res = source.getContext().getResources();
    target.schoolEmpty = res.getString(R.string.alert_choose_school);
    target.hintChooseSchool = res.getString(R.string.hint_choose_school);
    target.accountEmpty = res.getString(R.string.alert_null_account);
    target.pwdEmpty = res.getString(R.string.alert_null_pwd);
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    chooseSchoolView.setOnClickListener(null);
    chooseSchoolView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    forgetPasswordView.setOnClickListener(null);
    forgetPasswordView = null;
    registerView.setOnClickListener(null);
    registerView = null;
  }
}
