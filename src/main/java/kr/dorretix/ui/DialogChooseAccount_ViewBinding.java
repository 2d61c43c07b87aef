/*
 * Connects DialogChooseAccount to its layout. It stores the list view found by id in the dialog
 * and attaches the cancel button to onClickCancel. unbind nulls the field and removes the
 * listener.
 */
package kr.dorretix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class DialogChooseAccount_ViewBinding implements Unbinder {
  private DialogChooseAccount target;

  private View cancelView;

  @UiThread
  public DialogChooseAccount_ViewBinding(DialogChooseAccount target) {
    // Searches for the ids from the dialog window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogChooseAccount_ViewBinding(final DialogChooseAccount target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.b_cancel, "method 'onClickCancel'");
    cancelView = view;
    // The debouncing listener ignores clicks that come too soon after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogChooseAccount target = this.target;
    // Calling unbind twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
