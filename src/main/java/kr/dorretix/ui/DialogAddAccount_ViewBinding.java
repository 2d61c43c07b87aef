/*
 * Connects a DialogAddAccount to its layout. The constructor finds the three text fields by id,
 * stores them in the dialog, and attaches the cancel and register buttons to onClickCancel and
 * onClickRegister. unbind nulls the fields and removes both click listeners.
 */
package kr.dorretix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class DialogAddAccount_ViewBinding implements Unbinder {
  private DialogAddAccount target;

  private View cancelView;
  private View registerView;

  @UiThread
  public DialogAddAccount_ViewBinding(DialogAddAccount target) {
    // Uses the dialog window's decor view as the root for finding the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogAddAccount_ViewBinding(final DialogAddAccount target, View source) {
    this.target = target;

    View view;
    // Fails with an error naming the quoted field if the id is absent from the layout.
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUsername'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etDomain = Utils.findRequiredViewAsType(source, R.id.et_domain, "field 'etDomain'", EditText.class);
    view = Utils.findRequiredView(source, R.id.b_cancel, "method 'onClickCancel'");
    cancelView = view;
    // DebouncingOnClickListener drops clicks that come too close together, so a quick double tap
    // on register does not add the account twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_register, "method 'onClickRegister'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRegister();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogAddAccount target = this.target;
    // A second unbind throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUsername = null;
    target.etPassword = null;
    target.etDomain = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    registerView.setOnClickListener(null);
    registerView = null;
  }
}
