/*
 * Fills AccAdapter.AccViewHolder's status dot, name and status text from one row_account view.
 * Each lookup is required and cast, so a row lacking one of these ids or holding a different view
 * type throws. unbind nulls the three fields and may run once: a second call throws
 * IllegalStateException.
 */
package kr.dorretix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class AccAdapter$AccViewHolder_ViewBinding implements Unbinder {
  private AccAdapter.AccViewHolder target;

  @UiThread
  public AccAdapter$AccViewHolder_ViewBinding(AccAdapter.AccViewHolder target, View source) {
    this.target = target;

    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccAdapter.AccViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivStatus = null;
    target.tvName = null;
    target.tvStatus = null;
  }
}
