/*
 * Resolves a phone-number row's text view and three image buttons by id into a
 * ListNumbersAdapter.ContactViewHolder, failing on a missing or mistyped view, and nulls them on
 * unbind. A second unbind throws IllegalStateException because target has already been cleared.
 */
package kr.dorretix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class ListNumbersAdapter$ContactViewHolder_ViewBinding implements Unbinder {
  private ListNumbersAdapter.ContactViewHolder target;

  @UiThread
  public ListNumbersAdapter$ContactViewHolder_ViewBinding(ListNumbersAdapter.ContactViewHolder target, View source) {
    this.target = target;

    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
    // Field names and ids differ here: ibAudioCall binds b_audio_call, ibVideoCall binds
    // b_video_call, and ibMsgCall binds b_msg.
    target.ibAudioCall = Utils.findRequiredViewAsType(source, R.id.b_audio_call, "field 'ibAudioCall'", ImageButton.class);
    target.ibVideoCall = Utils.findRequiredViewAsType(source, R.id.b_video_call, "field 'ibVideoCall'", ImageButton.class);
    target.ibMsgCall = Utils.findRequiredViewAsType(source, R.id.b_msg, "field 'ibMsgCall'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListNumbersAdapter.ContactViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNumber = null;
    target.ibAudioCall = null;
    target.ibVideoCall = null;
    target.ibMsgCall = null;
  }
}
