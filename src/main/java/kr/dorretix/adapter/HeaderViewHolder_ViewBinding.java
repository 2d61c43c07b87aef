/*
 * Sets a HeaderViewHolder's tvHeader from its row view and clears it again on unbind. unbind can
 * succeed only once: it nulls target before clearing the field, and a second call throws
 * IllegalStateException.
 */
package kr.dorretix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class HeaderViewHolder_ViewBinding implements Unbinder {
  private HeaderViewHolder target;

  @UiThread
  public HeaderViewHolder_ViewBinding(HeaderViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when tv_header is missing or is not a TextView, so a header
    // layout without it breaks as soon as its holder is built.
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.tv_header, "field 'tvHeader'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHeader = null;
  }
}
