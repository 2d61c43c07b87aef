/*
 * Looks up CodecsActivity's toolbar, title and codec list by id under a root view and assigns them
 * to its fields; unbind sets them back to null. With the one-argument constructor the root is the
 * activity's decor view. A missing or wrongly typed view fails at construction.
 */
package kr.dorretix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class CodecsActivity_ViewBinding implements Unbinder {
  private CodecsActivity target;

  @UiThread
  public CodecsActivity_ViewBinding(CodecsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CodecsActivity_ViewBinding(CodecsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_root, "field 'toolbar'", Toolbar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.rvCodecs = Utils.findRequiredViewAsType(source, R.id.rv_codecs, "field 'rvCodecs'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CodecsActivity target = this.target;
    // A null target means bindings were already cleared, so a second unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.title = null;
    target.rvCodecs = null;
  }
}
