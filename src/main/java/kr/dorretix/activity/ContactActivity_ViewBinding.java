/*
 * Wires the contact screen's views into a ContactActivity. The constructor looks up each required
 * view by id inside the given root and stores it on the activity's fields. It also routes clicks
 * on the edit button to onClickEdit through a listener that filters rapid repeated clicks. unbind
 * may be called once, after binding, to null those fields and detach the listener so the
 * activity's views can be released.
 */
package kr.dorretix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class ContactActivity_ViewBinding implements Unbinder {
    private ContactActivity target;

    private View bEditView;

    @UiThread
    public ContactActivity_ViewBinding(ContactActivity target) {
        // With no explicit root, the window's decor view is searched, so the layout must already
        // be set on the activity.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ContactActivity_ViewBinding(final ContactActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_root, "field 'toolbar'", Toolbar.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'recyclerView'", RecyclerView.class);
        // The edit button is fetched as a plain View so the same reference can be cast for the
        // field and also kept for detaching its listener.
        View bEdit = Utils.findRequiredView(source, R.id.b_edit, "field 'bEdit' and method 'onClickEdit'");
        target.bEdit = Utils.castView(bEdit, R.id.b_edit, "field 'bEdit'", ImageButton.class);
        // Kept here because unbind nulls the activity's field before it removes the click
        // listener.
        bEditView = bEdit;
        bEdit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickEdit();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactActivity target = this.target;
        // A second call finds target already null and throws, so unbind can only be used once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.ivAvatar = null;
        target.tvName = null;
        target.tvNumber = null;
        target.recyclerView = null;
        target.bEdit = null;

        bEditView.setOnClickListener(null);
        bEditView = null;
    }
}
