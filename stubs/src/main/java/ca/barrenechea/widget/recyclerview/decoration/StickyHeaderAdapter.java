package ca.barrenechea.widget.recyclerview.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Stands in for the header-decor library (ca.barrenechea.header-decor), which no registry here
 * serves. An adapter whose rows fall into groups, each group shown under one header.
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    /**
     * The id of the group of the row at position: rows next to each other with the same id share
     * one header. StickyHeaderDecoration.NO_HEADER_ID gives the row no header.
     */
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * Fills the header of the group of the row at position.
     */
    void onBindHeaderViewHolder(T holder, int position);
}
