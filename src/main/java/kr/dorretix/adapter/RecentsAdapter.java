/*
 * Shows the call history in a RecyclerView with sticky day headers. setList first numbers each
 * row's header group, then hands the list to BaseRecyclerAdapter; getHeaderId and
 * onBindHeaderViewHolder read those numbers and the row's header date back for the decoration.
 * bind fills each row_recent row and, when the call has a contact photo, asks the ContactsManager
 * passed at construction to load it; otherwise it shows text from the name over the placeholder.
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

import java.util.ArrayList;

import kr.dorretix.R;
import kr.dorretix.model.Recent;
import kr.dorretix.util.managers.ContactsManager;

/**
 * The call history: per row the name (or number), the call type icon, the "Incoming . 10:15"
 * line and the photo (or initials), grouped under day headers.
 */
public class RecentsAdapter extends BaseRecyclerAdapter<Recent, RecentsAdapter.RecentViewHolder>
        implements StickyHeaderAdapter<HeaderViewHolder> {

    /**
     * Used by bind to load row photos; it is set only by the constructor.
     */
    private ContactsManager contactsManager;

    public RecentsAdapter(ContactsManager contactsManager) {
        this.contactsManager = contactsManager;
    }

    @Override
    public void setList(ArrayList<Recent> list) {
        setHeaderPositions(list);
        super.setList(list);
    }

    /**
     * RecentHelper leaves headerPosition unset: each row gets the index of the first row of its
     * run of the same header date, which is the id of its header.
     */
    static void setHeaderPositions(ArrayList<Recent> list) {
        // first holds the index of the row that opened the current run of equal header dates.
        int first = 0;
        for (int i = 0; i < list.size(); i++) {
            // Example: header dates A, A, B, B, A give ids 0, 0, 2, 2, 4, so a date that returns
            // after another one starts a new group; one header per day needs the list ordered by
            // date. An empty list is left untouched.
            if (i > 0 && !list.get(i).getHeaderDate().equals(list.get(i - 1).getHeaderDate())) first = i;
            list.get(i).setHeaderPosition(first);
        }
    }

    @Override
    protected void bind(RecentViewHolder holder, Recent recent, int position) {
        holder.tvName.setText(recent.getName());
        holder.ivType.setImageResource(recent.getTypeRes());
        holder.tvDate.setText(recent.getDate());
        // The placeholder is set on every bind because rows are recycled; without it a row could
        // keep the previous call's photo.
        holder.ivPhoto.setImageResource(R.drawable.ic_empty_contact);
        if (recent.getImage() != null) {
            // The initials are cleared so they do not show alongside the loaded photo.
            holder.tvIcon.setText("");
            // The bitmap comes through the callback, which sets it on this holder when the manager
            // delivers it.
            contactsManager.loadImage(bitmap -> holder.ivPhoto.setImageBitmap(bitmap), recent.getImage());
        } else {
            // With no photo the placeholder stays and the text that getIconText derives from the
            // name is shown instead.
            holder.tvIcon.setText(ContactsManager.getIconText(recent.getName()));
        }
    }

    @Override
    protected RecentViewHolder getViewHolder(View view) {
        return new RecentViewHolder(view);
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.row_recent;
    }

    @Override
    public long getHeaderId(int position) {
        return getItem(position).getHeaderPosition();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_date, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        holder.tvHeader.setText(getItem(position).getHeaderDate());
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_photo)
        ImageView ivPhoto;
        @BindView(R.id.tv_icon)
        TextView tvIcon;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.iv_type)
        ImageView ivType;
        @BindView(R.id.tv_date)
        TextView tvDate;

        public RecentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
