/*
 * Fills ContactsFullAdapter.ContactViewHolder's photo, initials, name and number views from one
 * row_contact_full view. Each lookup is required and cast, so a layout missing one of these ids,
 * or holding another view type there, throws while the holder is built. unbind nulls the four
 * fields and may run only once; a second call throws IllegalStateException.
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

public class ContactsFullAdapter$ContactViewHolder_ViewBinding implements Unbinder {
  private ContactsFullAdapter.ContactViewHolder target;

  @UiThread
  public ContactsFullAdapter$ContactViewHolder_ViewBinding(ContactsFullAdapter.ContactViewHolder target, View source) {
    this.target = target;

    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    target.tvIcon = Utils.findRequiredViewAsType(source, R.id.tv_icon, "field 'tvIcon'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsFullAdapter.ContactViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPhoto = null;
    target.tvIcon = null;
    target.tvName = null;
    target.tvNumber = null;
  }
}
