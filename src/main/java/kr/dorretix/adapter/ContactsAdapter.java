/*
 * Lists contacts from the base adapter and answers the sticky-header decoration's callbacks.
 * getHeaderId returns each contact's stored header position, so neighbouring rows with the same
 * value share one header. onBindHeaderViewHolder labels that header from the first character of
 * the contact at the position given. Photos are requested from the shared ContactsManager, which
 * hands the bitmap to a callback that sets it on the row.
 */
package kr.dorretix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import kr.dorretix.R;
import kr.dorretix.model.Contact;
import kr.dorretix.util.managers.ContactsManager;

/**
 * Contacts with their first number and photo (or initials), grouped under the first letter of the
 * name ("#" for a non-letter). The groups are the header positions ContactsManager sets.
 */
public class ContactsAdapter extends BaseRecyclerAdapter<Contact, ContactsAdapter.ContactViewHolder>
        implements StickyHeaderAdapter<HeaderViewHolder> {

    private ContactsManager contactsManager;

    public ContactsAdapter(ContactsManager contactsManager) {
        this.contactsManager = contactsManager;
    }

    @Override
    protected void bind(ContactViewHolder holder, Contact contact, int position) {
        holder.tvName.setText(contact.getName());
        // Only the first number is shown; a contact with an empty number list would throw here.
        holder.tvNumber.setText(contact.getNumbers().get(0).getNumber());
        // The placeholder stays under the initials, or until the photo has loaded.
        holder.ivPhoto.setImageResource(R.drawable.ic_empty_contact);
        if (contact.getImage() != null) {
            // Cleared because rows are recycled; without it, a row could keep the previous
            // contact's initials over the photo.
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
        return R.layout.row_contact;
    }

    @Override
    public long getHeaderId(int position) {
        // If ContactsManager gives Anna and Alex the value 0 and Ben the value 2, Anna and Alex
        // share the A header and Ben starts a B header.
        return getItem(position).getHeaderPosition();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_letter, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // The same rule ContactsManager groups by.
        char c = getItem(position).getName().charAt(0);
        // Case is kept and any Unicode letter counts: "anna" gives "a", "Émile" gives "É", "5th
        // Street" gives "#". An empty name throws at charAt(0).
        holder.tvHeader.setText(Character.isLetter(c) ? String.valueOf(c) : "#");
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
