/*
 * Lists one number's calls in a RecyclerView with sticky day headers. setList stamps each Recent
 * with its header id before BaseRecyclerAdapter takes the list, and bind copies icon, name and
 * date into a row_recent_for_contact row. The header decoration calls getHeaderId for each
 * position and, for each new id, creates a header_date view and fills it with that row's header
 * date. Grouping uses RecentsAdapter.setHeaderPositions, so both call lists group rows the same
 * way.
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

/**
 * One number's calls: the type icon, the word ("Incoming", "Missed", "Outgoing") that RecentHelper
 * puts in the name, and the time, grouped under day headers.
 */
public class RecentForContactAdapter extends BaseRecyclerAdapter<Recent, RecentForContactAdapter.RecentViewHolder>
        implements StickyHeaderAdapter<HeaderViewHolder> {

    @Override
    public void setList(ArrayList<Recent> list) {
        // Ids must be stamped before the base adapter takes the list, because getHeaderId reads
        // them at the next layout; the Recent objects are changed in place.
        RecentsAdapter.setHeaderPositions(list);
        super.setList(list);
    }

    @Override
    protected void bind(RecentViewHolder holder, Recent recent, int position) {
        holder.ivType.setImageResource(recent.getTypeRes());
        holder.tvName.setText(recent.getName());
        holder.tvDate.setText(recent.getDate());
    }

    @Override
    protected RecentViewHolder getViewHolder(View view) {
        return new RecentViewHolder(view);
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.row_recent_for_contact;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows of one day carry the index of that day's first row, so equal ids make the
        // decoration draw a single header over them.
        return getItem(position).getHeaderPosition();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_date, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // Every row of a group has the same header date, so whichever position the decoration
        // passes gives the right text.
        holder.tvHeader.setText(getItem(position).getHeaderDate());
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_type)
        ImageView ivType;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_date)
        TextView tvDate;

        public RecentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
