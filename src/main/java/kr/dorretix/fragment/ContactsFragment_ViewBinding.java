/*
 * Binds ContactsFragment's list and search fields from the inflated view, and unbind sets them
 * back to null. target is cleared on the first unbind, so a second call throws
 * IllegalStateException.
 */
package kr.dorretix.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.dorretix.R;
import kr.dorretix.ui.SearchWidget;

public class ContactsFragment_ViewBinding implements Unbinder {
  private ContactsFragment target;

  @UiThread
  public ContactsFragment_ViewBinding(ContactsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // string names the field in that error.
    target.rvContacts = Utils.findRequiredViewAsType(source, R.id.rv_contacts, "field 'rvContacts'", RecyclerView.class);
    target.searchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'searchWidget'", SearchWidget.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvContacts = null;
    target.searchWidget = null;
  }
}
