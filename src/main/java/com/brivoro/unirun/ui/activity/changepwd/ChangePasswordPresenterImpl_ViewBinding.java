/*
 * Connects a ChangePasswordPresenterImpl to its layout through ButterKnife's Unbinder. The
 * constructor looks up views under the given root, attaches one debounced click listener and four
 * text watchers that forward to the target's methods, and copies five string resources into target
 * fields. Each view and watcher is kept in a field so that unbind can detach exactly the listeners
 * it added. The constructor must run before unbind, and unbind may run only once, because it
 * clears target and throws on a second call.
 */
package com.brivoro.unirun.ui.activity.changepwd;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivoro.unirun.R;

public final class ChangePasswordPresenterImpl_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats a null value as proof that it has
   * already run.
   */
  private ChangePasswordPresenterImpl target;

  /**
   * Stays null when the layout has no btn_go_on, which is why unbind checks it before clearing the
   * listener.
   */
  private View view2131297069;

  private View view2131296392;

  private TextWatcher view2131296392TextWatcher;

  private View view2131296390;

  private TextWatcher view2131296390TextWatcher;

  private View view2131296386;

  private TextWatcher view2131296386TextWatcher;

  private View view2131296848;

  private TextWatcher view2131296848TextWatcher;

  public ChangePasswordPresenterImpl_ViewBinding(final ChangePasswordPresenterImpl target,
      View source) {
    this.target = target;

    View view;
    // The button is optional: a missing view yields null and the click binding is skipped instead
    // of failing.
    view = Utils.findOptionalViewAsType(source, R.id.btn_go_on, "method 'change'", View.class);
    if (view != null) {
      view2131297069 = view;
      // The debouncing listener suppresses rapid repeated taps, so one burst of clicks does not
      // run change several times.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.change();
        }
      });
    }
    // Required lookups fail at bind time if the id is absent, and the TextView cast below assumes
    // that each of these views is a TextView.
    view = Utils.findRequiredView(source, R.id.et_old_password, "method 'onRegistCodeChanged'");
    view2131296392 = view;
    // Only afterTextChanged forwards, so the target gets the finished Editable once per edit; the
    // other two callbacks are left empty.
    view2131296392TextWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(view2131296392TextWatcher);
    // The new-password field shares the old-password handler, which receives only the Editable and
    // so cannot tell which field changed.
    view = Utils.findRequiredView(source, R.id.et_new_password, "method 'onRegistCodeChanged'");
    view2131296390 = view;
    view2131296390TextWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(view2131296390TextWatcher);
    // The confirm field is wired to the same handler, so all three password fields drive
    // onRegistCodeChanged.
    view = Utils.findRequiredView(source, R.id.et_confirm_password, "method 'onRegistCodeChanged'");
    view2131296386 = view;
    view2131296386TextWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(view2131296386TextWatcher);
    // et_old_password also goes to onTextChanged rather than the shared handler.
    view = Utils.findRequiredView(source, R.id.et_old_password, "method 'onTextChanged'");
    // This is a second watcher on the view already held in view2131296392, so one keystroke in the
    // old-password field triggers both onRegistCodeChanged and onTextChanged.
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

    // Strings are read once from the root's context, so the target keeps the text of the
    // configuration that was active at bind time.
    Resources res = source.getContext().getResources();
    target.oldPasswordEmpty = res.getString(R.string.user_info_old_password);
    target.newPasswordEmpty = res.getString(R.string.user_info_new_password);
    target.passwordNotEquals = res.getString(R.string.user_info_password_error);
    target.successActTitle = res.getString(R.string.user_info_edit_password);
    target.successContent = res.getString(R.string.success_content_changepwd);
  }

  @Override
  public void unbind() {
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Only the optional button can be null here; the constructor would already have failed if a
    // required view were missing.
    if (view2131297069 != null) {
      view2131297069.setOnClickListener(null);
      view2131297069 = null;
    }
    ((TextView) view2131296392).removeTextChangedListener(view2131296392TextWatcher);
    view2131296392TextWatcher = null;
    view2131296392 = null;
    ((TextView) view2131296390).removeTextChangedListener(view2131296390TextWatcher);
    view2131296390TextWatcher = null;
    view2131296390 = null;
    ((TextView) view2131296386).removeTextChangedListener(view2131296386TextWatcher);
    view2131296386TextWatcher = null;
    view2131296386 = null;
    ((TextView) view2131296848).removeTextChangedListener(view2131296848TextWatcher);
    view2131296848TextWatcher = null;
    view2131296848 = null;
  }
}
