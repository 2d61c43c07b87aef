/*
 * Shows one row per ContactFull, each carrying a single number, so a contact with three numbers
 * appears as three rows with the same name and photo. Binding follows ContactsAdapter, without
 * headers and with the row_contact_full layout. The placeholder is set first, then either the
 * photo is loaded through ContactsManager or initials fill the icon text.
 */
package kr.dorretix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import kr.dorretix.R;
import kr.dorretix.model.ContactFull;
import kr.dorretix.util.managers.ContactsManager;

/**
 * One row per contact number: the name, that number and the photo (or initials).
 */
public class ContactsFullAdapter extends BaseRecyclerAdapter<ContactFull, ContactsFullAdapter.ContactViewHolder> {

    private ContactsManager contactsManager;

    public ContactsFullAdapter(ContactsManager contactsManager) {
        this.contactsManager = contactsManager;
    }

    @Override
    protected void bind(ContactViewHolder holder, ContactFull contact, int position) {
        holder.tvName.setText(contact.getName());
        holder.tvNumber.setText(contact.getNumber());
        // Reset on every bind, so a recycled row does not keep the previous contact's photo.
        holder.ivPhoto.setImageResource(R.drawable.ic_empty_contact);
        if (contact.getImage() != null) {
            // Emptied so that initials from a recycled row do not sit over the photo.
            holder.tvIcon.setText("");
            contactsManager.loadImage(bitmap -> holder.ivPhoto.setImageBitmap(bitmap), contact.getImage());
        } else {
            holder.tvIcon.setText(ContactsManager.getIconText(contact.getName()));
        }
    }

    @Override
    protected ContactViewHolder getViewHolder(View view) {
        return new ContactViewHolder(view);
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.row_contact_full;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_photo)
        ImageView ivPhoto;
        @BindView(R.id.tv_icon)
        TextView tvIcon;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_number)
        TextView tvNumber;

        public ContactViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
