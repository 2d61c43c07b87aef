/*
 * Binds IMListFragment's list field and wires the new-message button to onClickNewMessage through
 * a DebouncingOnClickListener, which drops repeat clicks that arrive together. unbind clears the
 * field, detaches the listener and drops the button reference. It throws if the bindings were
 * already cleared.
 */
package kr.dorretix.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class IMListFragment_ViewBinding implements Unbinder {
  private IMListFragment target;

  /**
   * The button is kept so unbind can remove its click listener.
   */
  private View bNewMessageView;

  @UiThread
  public IMListFragment_ViewBinding(final IMListFragment target, View source) {
    this.target = target;

    View view;
    target.rvImList = Utils.findRequiredViewAsType(source, R.id.rv_im_list, "field 'rvImList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.b_new_message, "method 'onClickNewMessage'");
    bNewMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNewMessage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IMListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvImList = null;

    // The listener holds the fragment, so it is removed before the reference is dropped.
    bNewMessageView.setOnClickListener(null);
    bNewMessageView = null;
  }
}
