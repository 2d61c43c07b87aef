/*
 * Fills a codec row holder's title text and on/off switch from the row view by id, and nulls both
 * on unbind. unbind may be called only once: target is cleared first, so a second call throws
 * IllegalStateException.
 */
package kr.dorretix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class CodecsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CodecsAdapter.ViewHolder target;

  @UiThread
  public CodecsAdapter$ViewHolder_ViewBinding(CodecsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.switchCodec = Utils.findRequiredViewAsType(source, R.id.switch_codec, "field 'switchCodec'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CodecsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.switchCodec = null;
  }
}
