/*
 * Connects a DialogNewChat's views to its fields and handler methods. The constructor finds the
 * search EditText, the RecyclerView and the cancel and done buttons under a root view, then stores
 * the EditText and RecyclerView in the dialog's fields. It also attaches a text watcher and two
 * click listeners that call back into the dialog. It keeps its own reference to each view that
 * gets a listener, so unbind can detach them later. After unbind the dialog's view fields are
 * null, and a second call throws.
 */
package kr.dorretix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class DialogNewChat_ViewBinding implements Unbinder {
  private DialogNewChat target;

  private View bCancelView;

  private View bDoneView;

  private View etSearchView;
  private TextWatcher etSearchTextWatcher;

  @UiThread
  public DialogNewChat_ViewBinding(DialogNewChat target) {
    // Searches from the dialog window's decor view, so the dialog's content must already be set;
    // findRequiredView throws if an id is not found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogNewChat_ViewBinding(final DialogNewChat target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'onSearchTextChange'");
    target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
    etSearchView = view;
    // Only onTextChanged forwards, and it passes the whole current text s rather than the changed
    // range given by start, before and count.
    etSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onSearchTextChange(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etSearchTextWatcher);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.b_cancel, "method 'onClickCancel'");
    bCancelView = view;
    // The debouncing listener filters rapid repeat clicks, so a quick double tap on cancel
    // normally reaches onClickCancel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_done, "method 'onClickDone'");
    bDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDone();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogNewChat target = this.target;
    // A null target marks bindings as already cleared, so unbind can succeed only once per
    // instance.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the dialog's fields drops its references to views that may outlive it.
    target.etSearch = null;
    target.rvList = null;

    ((TextView) etSearchView).removeTextChangedListener(etSearchTextWatcher);
    etSearchTextWatcher = null;
    etSearchView = null;

    // Listeners are removed before the references are dropped, since afterwards the views could no
    // longer be reached to detach them.
    bCancelView.setOnClickListener(null);
    bCancelView = null;
    bDoneView.setOnClickListener(null);
    bDoneView = null;
  }
}
