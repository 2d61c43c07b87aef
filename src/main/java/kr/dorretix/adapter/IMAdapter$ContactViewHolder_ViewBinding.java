/*
 * Looks up the six views of a message-thread row by id, stores them in an
 * IMAdapter.ContactViewHolder and clears them on unbind. Only the first unbind succeeds: target is
 * nulled before the fields, so another call throws IllegalStateException.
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

public class IMAdapter$ContactViewHolder_ViewBinding implements Unbinder {
  private IMAdapter.ContactViewHolder target;

  @UiThread
  public IMAdapter$ContactViewHolder_ViewBinding(IMAdapter.ContactViewHolder target, View source) {
    this.target = target;

    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    // Fetched without a type check, since the holder field is a plain View.
    target.readState = Utils.findRequiredView(source, R.id.read_state, "field 'readState'");
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tvMsg'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvIcon = Utils.findRequiredViewAsType(source, R.id.tv_icon, "field 'tvIcon'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IMAdapter.ContactViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPhoto = null;
    target.readState = null;
    target.tvName = null;
    target.tvMsg = null;
    target.tvDate = null;
    target.tvIcon = null;
  }
}
