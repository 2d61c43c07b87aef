/*
 * Fills the three view fields of RecentForContactAdapter.RecentViewHolder (type icon, name, date)
 * from a row view and nulls them on unbind. The row must have iv_type, tv_name and tv_date of the
 * stated view types, or findRequiredViewAsType fails in the constructor. unbind nulls target
 * first, so a second call throws IllegalStateException.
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

public class RecentForContactAdapter$RecentViewHolder_ViewBinding implements Unbinder {
  private RecentForContactAdapter.RecentViewHolder target;

  @UiThread
  public RecentForContactAdapter$RecentViewHolder_ViewBinding(RecentForContactAdapter.RecentViewHolder target, View source) {
    this.target = target;

    target.ivType = Utils.findRequiredViewAsType(source, R.id.iv_type, "field 'ivType'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentForContactAdapter.RecentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the holder's views are null, so bind must not be called on it again.
    target.ivType = null;
    target.tvName = null;
    target.tvDate = null;
  }
}
