/*
 * Sets RecentFragment.rvRecent from the fragment's inflated view and clears it again on unbind.
 * unbind nulls target first, so it works only once and a repeat call throws IllegalStateException.
 */
package kr.dorretix.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.dorretix.R;

/**
 * Binds the call history list from the inflated view.
 */
public class RecentFragment_ViewBinding implements Unbinder {
  private RecentFragment target;

  @UiThread
  public RecentFragment_ViewBinding(RecentFragment target, View source) {
    this.target = target;

    // rv_recent must exist and be a RecyclerView, or construction fails.
    target.rvRecent = Utils.findRequiredViewAsType(source, R.id.rv_recent, "field 'rvRecent'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvRecent = null;
  }
}
