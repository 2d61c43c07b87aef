/*
 * Connects a ChatAdapter.ChatViewHolder's six view fields to views found by id in the row, and
 * clears them again on unbind. The constructor fills every field at once. unbind can succeed only
 * once: it nulls target before the fields, so a second call throws IllegalStateException.
 */
package kr.dorretix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class ChatAdapter$ChatViewHolder_ViewBinding implements Unbinder {
  private ChatAdapter.ChatViewHolder target;

  @UiThread
  public ChatAdapter$ChatViewHolder_ViewBinding(ChatAdapter.ChatViewHolder target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType fails with a message naming the field if the id is
    // absent or the view has another type, so a layout mismatch surfaces when the holder is built.
    target.layLeftMsg = Utils.findRequiredViewAsType(source, R.id.lay_left_msg, "field 'layLeftMsg'", LinearLayout.class);
    target.tvLeftMsg = Utils.findRequiredViewAsType(source, R.id.tv_left_msg, "field 'tvLeftMsg'", TextView.class);
    target.tvLeftDate = Utils.findRequiredViewAsType(source, R.id.tv_left_date, "field 'tvLeftDate'", TextView.class);
    target.layRightMsg = Utils.findRequiredViewAsType(source, R.id.lay_right_msg, "field 'layRightMsg'", LinearLayout.class);
    target.tvRightMsg = Utils.findRequiredViewAsType(source, R.id.tv_right_msg, "field 'tvRightMsg'", TextView.class);
    target.tvRightDate = Utils.findRequiredViewAsType(source, R.id.tv_right_date, "field 'tvRightDate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatAdapter.ChatViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what turns a repeated unbind into an exception instead of a silent
    // second pass.
    this.target = null;

    target.layLeftMsg = null;
    target.tvLeftMsg = null;
    target.tvLeftDate = null;
    target.layRightMsg = null;
    target.tvRightMsg = null;
    target.tvRightDate = null;
  }
}
