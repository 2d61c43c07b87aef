/*
 * Lists message threads, one SipMessage per row, with the remote party, the message text, its time
 * and an unread marker. bind minifies the remote number with NumberUtils and asks ContactsManager
 * for a contact with that number. A match supplies the name and either its image or icon text from
 * ContactsManager.getIconText. Without a match, the number serves as the name and the source of
 * the icon text.
 */
package kr.dorretix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import kr.dorretix.R;
import kr.dorretix.model.Contact;
import kr.dorretix.util.NumberUtils;
import kr.dorretix.util.managers.ContactsManager;
import kr.dorretix.util.managers.TextMessageManager;

import org.welrivel.api.SipMessage;

public class IMAdapter extends BaseRecyclerAdapter<SipMessage, IMAdapter.ContactViewHolder> {

    private ContactsManager contactsManager;


    public IMAdapter(ContactsManager contactsManager) {
        this.contactsManager = contactsManager;
    }

    @Override
    protected void bind(ContactViewHolder holder, SipMessage msg, int position) {
        String phoneNumber = NumberUtils.minify(msg.getRemoteNumber());
        Contact contact = contactsManager.findContact(phoneNumber);
        if (contact != null) {
            holder.tvName.setText(contact.getName());
            if (contact.getImage() != null) {
                // The bitmap is set when ContactsManager delivers it through the callback. The
                // icon text is cleared so a recycled row keeps none from a previous contact.
                contactsManager.loadImage(bitmap -> holder.ivPhoto.setImageBitmap(bitmap), contact.getImage());
                holder.tvIcon.setText("");
            } else {
                // With no image, a placeholder drawable is shown together with icon text derived
                // from the contact's name.
                holder.ivPhoto.setImageResource(R.drawable.ic_empty_contact);
                holder.tvIcon.setText(ContactsManager.getIconText(contact.getName()));
            }
        } else {
            holder.tvName.setText(phoneNumber);
            holder.ivPhoto.setImageResource(R.drawable.ic_empty_contact);
            holder.tvIcon.setText(ContactsManager.getIconText(phoneNumber));
        }
        holder.tvMsg.setText(msg.getBody());
        holder.tvDate.setText(TextMessageManager.formatMessageTime(msg.getDate()));
        // The marker is visible only for unread messages. Setting it both ways keeps recycled rows
        // from showing a stale marker.
        holder.readState.setVisibility(msg.isRead() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected ContactViewHolder getViewHolder(View view) {
        return new ContactViewHolder(view);
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.row_im;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_photo)
        ImageView ivPhoto;
        @BindView(R.id.read_state)
        View readState;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_msg)
        TextView tvMsg;
        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.tv_icon)
        TextView tvIcon;

        public ContactViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
