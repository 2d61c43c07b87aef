/*
 * Connects ChatActivity's annotated view fields and its send button to the inflated layout, and
 * undoes that on unbind. The one-argument constructor searches the activity's decor view; the
 * two-argument one looks up each id under the given root, and a missing or wrongly typed view
 * fails during construction. The send button's click goes through a debouncing listener to
 * onClickSendMessage. unbind clears every field and the listener, and a second call throws.
 */
package kr.dorretix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  /**
   * Kept only so unbind can detach the click listener.
   */
  private View ibSend;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_root, "field 'toolbar'", Toolbar.class);
    target.rvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'rvChat'", RecyclerView.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.et_text, "field 'messageText'", EditText.class);
    target.contactImage = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'contactImage'", ImageView.class);
    target.contactName = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contactName'", TextView.class);
    target.tvIcon = Utils.findRequiredViewAsType(source, R.id.tv_icon, "field 'tvIcon'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_send, "method 'onClickSendMessage'");
    ibSend = view;
    // ButterKnife's debouncing listener ignores further clicks until it re-enables on the next
    // main-thread pass, so a fast double tap calls onClickSendMessage once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSendMessage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatActivity target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rvChat = null;
    target.messageText = null;
    target.contactImage = null;
    target.contactName = null;
    target.tvIcon = null;

    ibSend.setOnClickListener(null);
    ibSend = null;
  }
}
