/*
 * Binds each account from the base adapter's list into the row_account layout that AccAdapter also
 * uses, with the same name, status-text and colour rules. AccAdapter.isRegistered decides green,
 * so both lists agree. Unlike AccAdapter, there is no add row, and rows get no click handling in
 * this class.
 */
package kr.dorretix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import kr.dorretix.R;
import kr.dorretix.model.Account;

/**
 * The accounts to choose from, in the drawer's row form: login@domain with its status.
 */
public class ChooseAccAdapter extends BaseRecyclerAdapter<Account, ChooseAccAdapter.AccViewHolder> {

    @Override
    protected void bind(AccViewHolder holder, Account account, int position) {
        holder.tvName.setText(account.getFullLogin());
        // A null status shows empty text.
        holder.tvStatus.setText(account.getStatus() == null ? "" : account.getStatus().toString());
        holder.ivStatus.setImageResource(AccAdapter.isRegistered(account) ? R.drawable.bg_indicator_green : R.drawable.bg_indicator_red);
    }

    @Override
    protected AccViewHolder getViewHolder(View view) {
        return new AccViewHolder(view);
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.row_account;
    }

    public class AccViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_status)
        ImageView ivStatus;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_status)
        TextView tvStatus;

        public AccViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
