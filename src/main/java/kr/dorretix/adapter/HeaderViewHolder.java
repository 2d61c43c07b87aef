/*
 * Holds the one TextView that a sticky day header shows; the recents adapters create it over
 * header_date and set its text in onBindHeaderViewHolder. The constructor binds tv_header through
 * ButterKnife, so the inflated view must contain that id.
 */
package kr.dorretix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import kr.dorretix.R;

/**
 * The sticky header of a group of rows (header_letter, header_date): one text in tv_header.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_header)
    TextView tvHeader;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
